/*
 * Represents a stored text phrase with an id, a title, two usage counters and an optional list of
 * text lines. getText joins the lines with newlines and caches the result, and each method that
 * changes the lines resets that cache. setText splits text back into lines, and getHashedText
 * gives a '#'-prefixed form of the same lines. The counters can be boosted or scaled down, and
 * their sum is available from getTotalCount.
 */
package app.keyboard;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class Phrase implements Serializable
{
    /**
     * Null means the joined text must be rebuilt. addLine, clearLines and setText reset it, but
     * changes made through the list returned by getLines do not.
     */
    private String cachedText;
    private long id;
    /**
     * May be null, which getText and getHashedText treat the same as an empty list.
     */
    private List lines;
    private int primaryCount;
    private int secondaryCount;
    private String title;

    public Phrase(long id, String title, int primaryCount, int secondaryCount)
    {
        this(id, title, primaryCount, secondaryCount, null);
    }

    public Phrase(long id, String title, int primaryCount, int secondaryCount, List lines)
    {
        cachedText = null;
        this.id = id;
        this.title = title;
        this.primaryCount = primaryCount;
        this.secondaryCount = secondaryCount;
        this.lines = lines;
    }

    public void addLine(String line)
    {
        if (lines == null)
        {
            lines = new ArrayList();
        }
        lines.add(line);
        cachedText = null;
    }

    public void boostSecondary()
    {
        // Each call adds a flat 100 to the secondary count.
        secondaryCount = secondaryCount + 100;
    }

    public void clearLines()
    {
        if (lines != null)
        {
            lines.clear();
        }
        lines = null;
        cachedText = null;
    }

    public long getId()
    {
        return id;
    }

    public List getLines()
    {
        return lines;
    }

    /**
     * A newline is added only once the builder is non-empty, so leading empty lines vanish: ["",
     * "a"] gives "a", while ["a", "b"] gives "a\nb".
     */
    public String getText()
    {
        if (cachedText == null)
        {
            if ((lines == null) || (lines.isEmpty()))
            {
                cachedText = "";
            }
            else
            {
                StringBuilder sb = new StringBuilder();
                for (Iterator i = lines.iterator(); i.hasNext(); )
                {
                    String line = (String)i.next();
                    sb.append(sb.length() > 0 ? "\n" : "");
                    sb.append(line);


                    // Set on every pass, so after the loop it holds the text of all lines.
                    cachedText = sb.toString();
                }
            }
        }
        return cachedText;
    }

    public int getPrimaryCount()
    {
        return primaryCount;
    }

    public int getSecondaryCount()
    {
        return secondaryCount;
    }
    public int getTotalCount() { return primaryCount + secondaryCount; }

    public void scalePrimary(float scale)
    {
        // Divides and rounds up, e.g. 7 with scale 2.0 becomes ceil(3.5) = 4. A scale of 0 turns a
        // positive count into Integer.MAX_VALUE.
        primaryCount = (int)Math.ceil(primaryCount / scale);
    }

    public void scaleSecondary(float scale)
    {
        secondaryCount = (int)Math.ceil(secondaryCount / scale);
    }

    public String getTitle()
    {
        return title;
    }

    /**
     * True for any non-null list, even an empty one passed to the constructor.
     */
    public boolean hasLines()
    {
        return lines != null;
    }

    /**
     * Prefixes every line with '#', so ["a", "b"] gives "#a#b". This value is not cached.
     */
    public String getHashedText()
    {
        if ((lines == null) || (lines.isEmpty()))
        {
            return "";
        }
        else
        {
            StringBuilder sb = new StringBuilder();
            for (Iterator i = lines.iterator(); i.hasNext();)
            {
                String line = (String)i.next();
                sb.append("#");
                sb.append(line);
            }

            return sb.toString();
        }
    }

    public String getEscapedTitle()
    {
        // Each newline becomes two backslashes followed by n. A null title throws
        // NullPointerException.
        return title.replace("\n", "\\\\n");
    }

    /**
     * String.split drops trailing empty pieces, so "a\n\n" gives ["a"]. A null or empty text
     * leaves lines null.
     */
    public void setText(String text)
    {
        List lines = null;

        if ((text != null) && (!text.isEmpty()))
        {
            lines = new ArrayList();
            Collections.addAll(lines, text.split("\n"));
        }

        this.lines = lines;
        cachedText = null;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }
}
