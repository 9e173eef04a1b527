// Stand-in for the bundled emoji font configuration (emoji2-bundled), which no registry here serves:
// with no font to load, EmojiCompat reports a failed load and the system's own emoji are shown.
package emoji;

import android.content.Context;

import androidx.emoji2.text.EmojiCompat;

public class EmojiConfigBuilder extends EmojiCompat.Config {
    public EmojiConfigBuilder(Context context) {
        super(callback -> callback.onFailed(new IllegalStateException("no bundled emoji font")));
    }

    public EmojiConfigBuilder replaceAll(boolean replaceAll) {
        setReplaceAll(replaceAll);
        return this;
    }
}
