/*
 * Background task that scans every code point from zero to DesignerApp.cleanupInterval and hands
 * each match to KeyEditDialog.addRecentCode. It publishes percent progress to
 * KeyEditDialog.selectOptionFor. doInBackground and onProgressUpdate only forward to
 * searchCharacters and reportProgress, and the scan ends by calling DesignerApp.cancelSearch.
 */
package app.core;

import android.os.AsyncTask;

import de.renrivia.keyboarddesigner.Controls.KeyEditDialog;

/**
 * Searches all code points up to DesignerApp.cleanupInterval by decimal value, name or hex value,
 * adds the matches to the key edit dialog and reports the progress in percent.
 */
public class Item extends AsyncTask<String, Integer, Integer>
{
    @Override
    protected Integer doInBackground(String... params)
    {
        return searchCharacters(params);
    }

    @Override
    protected void onProgressUpdate(Integer... values)
    {
        reportProgress(values);
    }

    /**
     * params[0] is the search text and params[1] picks the mode. The exact string "isHexSearch"
     * matches on the padded hex form only; anything else matches on decimal, name or hex. Always
     * returns 0.
     */
    protected Integer searchCharacters(String... params)
    {
        String forSearch = params[0];
        // Strips leading zeros but keeps one when the text is all zeros: "0041" becomes "41", and
        // "000" becomes "0".
        String forSearchHex = forSearch.replaceFirst("^0+(?!$)", "");

        if(params[1].equals("isHexSearch"))
        {
            int lastProgress = 0;
            String foundCharHex;
            for(int i = 0; i <= DesignerApp.cleanupInterval; i++)
            {
                try
                {
                    foundCharHex = Integer.toHexString(i);
                    foundCharHex = foundCharHex.toUpperCase();
                    // Left-pads to six digits, so 65 gives "41" and then "000041". The unstripped
                    // search text must match the end, so "0041" matches 65.
                    foundCharHex = "000000".substring(0, Math.max(0, 6 - foundCharHex.length())) + foundCharHex;

                    if(foundCharHex.endsWith(forSearch))
                        KeyEditDialog.addRecentCode(i);
                }
                catch (Exception e)
                {
                    //not symbols found
                }

                // Truncated percent done: with an interval of 200, i = 50 gives 25. A value is
                // published only when it differs from the last one sent, so repeated percents are
                // skipped.
                int currentProgressSearching = ((int) ((float)i / (float)DesignerApp.cleanupInterval * 100));
                if(currentProgressSearching != lastProgress)
                {
                    publishProgress(currentProgressSearching);
                    lastProgress = currentProgressSearching;
                }
            }
        }
        else
        {
            int lastProgress = 0;
            String foundChar;
            String foundCharName;
            String foundCharHex;

            for(int i = 0; i <= DesignerApp.cleanupInterval; i++)
            {
                try
                {
                    foundChar = String.valueOf(i);
                    foundChar = foundChar.toUpperCase();
                    // getName yields null for unassigned code points. Any exception for one code
                    // point is caught, so the scan carries on.
                    foundCharName = Character.getName(i);

                    foundCharHex = Integer.toHexString(i);
                    foundCharHex = foundCharHex.toUpperCase();

                    // Only the name is uppercased here, so name matches need an uppercase search
                    // text. The hex test uses the zero-stripped text.
                    if(foundChar.contains(forSearch) || (foundCharName != null && (foundCharName.toUpperCase().contains(forSearch))) || foundCharHex.contains(forSearchHex))
                        KeyEditDialog.addRecentCode(i);
                }
                catch (Exception e)
                {
                    //not symbols found
                }

                int currentProgressSearching = ((int) ((float)i / (float)DesignerApp.cleanupInterval * 100));
                if(currentProgressSearching != lastProgress)
                {
                    publishProgress(currentProgressSearching);
                    lastProgress = currentProgressSearching;
                }
            }
        }

        DesignerApp.cancelSearch();

        return 0;
    }

    /**
     * forwards the search progress
     * @param values percentage.
     */
    protected void reportProgress(Integer... values)
    {
        KeyEditDialog.selectOptionFor(values[0]);
    }
}
