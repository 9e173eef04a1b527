package app.core;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

import app.keyboard.KeyboardBundle;
import app.keyboard.KeyboardPage2;
import app.res.ResourceIds2;

/**
 * Provides methods for importing projects, and exporting projects, keyboards or stickers.
 */
public abstract class ExportUtils {
    /**
     * One flag shared by every export and import in the process. Each export resets it at its
     * start, so a cancel only affects the operation that is running.
     */
    private static boolean cancelled;

    /**
     * Returns true when the operation was cancelled by the user.
     */
    static boolean isCancelled() {
        return cancelled;
    }
    /**
     * Sets the cancelled flag for this operation.
     * @param cancelled Whether the operation is cancelled.
     */
    static void setCancelled(boolean cancelled) {
        ExportUtils.cancelled = cancelled;
    }

    /**
     * Checks if the project being imported is for this App, and imports it into the App.
     * @param jsonText The text of the project file.
     */
    public static void importProject(String jsonText) {
        KeyboardBundle bundle = new KeyboardBundle(jsonText);
        // Nothing is imported, and no message is shown, when no primary identifier is stored, the
        // bundle has no designs, or its first design belongs to another identifier.
        if (!KeyboardDatabase.getSettingString(KeyboardDatabase.PRIMARY_IDENTIFIER).isEmpty()) {
            AppId primary = new AppId(KeyboardDatabase.getSettingString(KeyboardDatabase.PRIMARY_IDENTIFIER));
            if (!bundle.getDesigns().isEmpty() && ((app.keyboard.KeyboardConfig) bundle.getDesigns().get(0)).getIdentifier() != null
                    && ((app.keyboard.KeyboardConfig) bundle.getDesigns().get(0)).getIdentifier().sameAs(primary)) {
                // Both replace flags are forced on, with no progress dialogs and no icon
                // generation.
                ExportUtils.startImport(bundle, true, true, false, false);
            }
        }
    }
    /**
     * Starts a thread to export and save the edited files.
     * @param bundle The bundle with the exported data.
     * @param includeEmojiFavorites Whether the emoji favorites should be included in the export.
     */
    public static void startExport(KeyboardBundle bundle, boolean includeEmojiFavorites) {
        new ExportThread(bundle, includeEmojiFavorites).start();
    }

    /**
     * Starts a thread to import the selected files and save them to the database.
     * @param bundle The bundle with the imported data.
     * @param forceSecondary Whether to replace secondary action data.
     * @param forcePrimary Whether data that should replace default actions should replace.
     * @param showProgress Whether to show progress dialogs while saving.
     * @param clearIcons Whether to generate icons for new stickers.
     */
    public static void startImport(KeyboardBundle bundle, boolean forceSecondary, boolean forcePrimary, boolean showProgress, boolean clearIcons) {
        // The ImportThread constructor takes forcePrimary and showProgress before forceSecondary,
        // which is a different order from this method's parameters. Keep the two in step when
        // either changes.
        new ImportThread(bundle, forcePrimary, showProgress, forceSecondary, clearIcons).start();
    }

    /**
     * Shares a file with a dictionary example import sheet.
     */
    public static void exportSampleWordList() {
        FileUtils.clearSharesCache();
        // The file name starts with the short current date. The sample lines show a word list
        // header, optional frequencies, replacement words, and a backslash-escaped comma.
        File shareFile = FileStore.createShareFile(FileUtils.currentDateShort() + " Sample Word List Import.csv",
                "WORDLIST: Word list name\nWord one often used,100\nWord two not so often used and with 3 replacements,50,wtnsou,wt,wnou\nWord three used very rare,1\nWord four without usage frequency\nWord five with escaped \\, comma");
        // createShareFile may return null, and then nothing is shared.
        if (shareFile != null) {
            shareFile(shareFile);
        }
    }

    /**
     * Cancels an operation.
     */
    public static void cancel() {
        ExportUtils.cancelled = true;
    }

    /**
     * Shares the design of a Code Block in JSON format.
     * @param jsonText The json text which has the data of a code block.
     * @param fileName The filename.
     */
    public static void shareJson(JSONObject jsonText, String fileName) {
        // For example, "Main" becomes "Code Block Main.json". A null or empty name gives "Code
        // Block CodeBlock.json".
        fileName = "Code Block " + (fileName == null || fileName.isEmpty() ? "CodeBlock.json" : fileName + ".json");
        File file = FileUtils.getShareFile(fileName);
        FileUtils.writeUtf16File(file, jsonText.toString(), false);
        ExportUtils.shareFile(file);
    }

    /**
     * Shares a file, if it has not copied to the shares folder it will be copied.
     * @param file The file to share.
     */
    public static void shareFile(File file) {
        if (file != null && file.getParent() != null) {
            File shareFile = file;
            // A file whose parent path ends in "shares" is shared in place. Any other file is
            // copied there first, and a failed copy ends the call without sharing.
            if (!file.getParent().endsWith("shares")) {
                shareFile = FileUtils.getShareFile(file.getName());
                if (!FileUtils.copyFile(shareFile, file)) {
                    return;
                }
            }

            if (DesignerApp.getMainActivity() != null) {
                // The authority must match the provider declared as the package name plus
                // ".fileprovider". getUriForFile throws IllegalArgumentException for a file
                // outside the provider's configured paths.
                Uri fileUri = FileProvider.getUriForFile(DesignerApp.getMainActivity(), String.format("%s.fileprovider", DesignerApp.getMainActivity().getPackageName()), shareFile);
                if (fileUri != null) {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    // The read grant lets the receiving app open the content URI.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.setDataAndType(fileUri, DesignerApp.getMainActivity().getContentResolver().getType(fileUri));
                    shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                    DesignerApp.getMainActivity().startActivity(Intent.createChooser(shareIntent, StringResources.getString2(ResourceIds2.shareChooserTitle)));
                }
            }
        }
    }

    /**
     * Shares text from the main activity.
     * @param textToShare The text to share.
     */
    public static void shareText(CharSequence textToShare) {
        // Text longer than 120000 characters is refused before any intent is built. The error is
        // shown only when a designer is present.
        if (textToShare.length() > 120000) {
            if (DesignerApp.getDesignerOrNull() != null) {
                DesignerApp.getDesignerOrNull().showErrorMessage(StringResources.getString2(ResourceIds2.textTooLongMessage));
            }
            return;
        }
        // Without a main activity the call does nothing.
        if (DesignerApp.getMainActivity() != null) {
            ShareCompat.IntentBuilder.from(DesignerApp.getMainActivity()).setText(textToShare).setType("text/plain").setChooserTitle(StringResources.getString2(ResourceIds2.shareTextTitle)).startChooser();
        }
    }

    /**
     * Shares a page as a JSON file.
     * @param page The page to share.
     */
    public static void shareSticker(KeyboardPage2 page) {
        String iconText = page.toJson(false).toString();
        File file = FileUtils.getShareFile(page.getFileName());
        FileUtils.writeUtf16File(file, iconText, false);
        ExportUtils.shareFile(file);
    }

    /**
     * Starts a thread to share a sticker.
     * @param page The page to share.
     */
    public static void startShareSticker(KeyboardPage2 page) {
        // The GIF is rendered on a separate thread, not the caller's.
        new FileShareThread(page).start();
    }
    /**
     * Shares a stickure as a zip file with its data, its name and a preview.
     * @param stickure The stickure to export.
     */
    public static void exportStickurePack(KeyboardPage2 stickure) {
        // The zip holds three entries in this order: the page JSON, the preview GIF and the name
        // text file.
        String iconText = stickure.toJson(false).toString();
        File shareFile1 = FileUtils.getShareFile(stickure.getFileName());
        FileUtils.writeUtf16File(shareFile1, iconText, false);
        File shareFile2 = FileUtils.getShareFile("StickureName.txt");
        FileUtils.writeUtf16File(shareFile2, stickure.getName(), false);
        String fileName = stickure.getName();
        // The preview is rendered with this website value. Afterwards the field is set to the
        // stickure name.
        stickure.setName("gallery.example");
        stickure.clearPreview();
        File shareFile3 = StickureDrawer.exportGifNamed(stickure, "StickurePreview.gif", true);
        stickure.setName(fileName);
        stickure.clearPreview();
        // The zip is named by id, so exporting the same stickure again reuses the same file name.
        File shareFile4 = FileUtils.getShareFile(stickure.getIdString() + ".zip");
        // Any exception ends the export, is logged, removes the partial zip and nothing is shared.
        try (FileOutputStream dest = new FileOutputStream(shareFile4);
             ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest))) {
            FileUtils.addFileToZip(shareFile1, out);
            FileUtils.addFileToZip(shareFile3, out);
            FileUtils.addFileToZip(shareFile2, out);
            out.finish();
            out.close();
            ExportUtils.shareFile(shareFile4);
        }
        catch (Exception err) {
            Log.e("ExportUtils", "Could not export the sticker pack", err);
            shareFile4.delete();
        }
    }
}
