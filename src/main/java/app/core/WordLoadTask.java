package app.core;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import app.keyboard.WordList;
import app.res.KeyboardHandler;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import cache.CacheCleaner;
import app.ui.StubHelper;

import de.renrivia.keyboarddesigner.Controls.KeyboardView;
import de.renrivia.keyboarddesigner.Controls.UIControls;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Parses one downloaded word-list part in the background, adds its words to a shared WordList, and
 * reports progress and results on the UI thread; the static fields carry the list and counters
 * across task instances, so the parts of a multi-part download build up one list.
 */
public class WordLoadTask extends AsyncTask
{
	/**
	 * The word count given by the part's "Total" key, or 0 when that key is absent; it is the
	 * denominator for progress.
	 */
	private static int total;
	/**
	 * Counts entries handled across all parts of one download, while matched counts the ones
	 * addWord accepted; both reset only when a new list starts.
	 */
	private static int processed;
	private static int matched;
	private static WordList result;
	private int mode;
	/**
	 * The last progress value passed on, so handleProgress can drop repeats; being static, it
	 * persists across task instances.
	 */
	private static Integer lastProgress = -1;
	/**
	 * Stays set until resetCancel is called, so a later load also stops after its first counted
	 * word unless the flag is reset first.
	 */
	private static boolean cancelled = false;
	/**
	 * Starts true so the first part creates a new list; checkParts clears it while more parts are
	 * expected.
	 */
	private static boolean complete = true;
	
	public static void showLoadResult()
	{
		displaySummary();
	}
	
	static WordList getResult()
	{
		return result;
	}
	
	public static void resetCancel()
	{
		cancelled = false;
	}
	
	public static void cancel()
	{
		cancelled = true;
	}
	
	@Override
	protected String doInBackground(Object... params)
	{
		// params[0] is the downloaded text and the optional params[1] picks the mode, defaulting
		// to 1 (editor progress and summary); mode 0 updates the activity in handleResult.
		mode = params.length > 1 ? (Integer)params[1] : 1;
		if ((DesignerApp.getEditor() == null && mode == 1)
				|| params.length == 0)
			return null;  
		// Only the first brace block is parsed as JSON; if none is found nothing is loaded and
		// null is returned.
		List<String> words = FileUtils.extractBraceBlocks(params[0].toString());
	    
	    if (!words.isEmpty())
	    {
	    	try
	    	{
	    		JSONObject json = new JSONObject(words.get(0));
	    		String language = "";
	    		String title = "";
	    		AppId id;
	    		if (FileUtils.hasJsonString(json, "Language"))
	    			language = json.getString("Language").toUpperCase();
	    		if (FileUtils.hasJsonString(json, "Title"))
	    			title = json.getString("Title");
	    		else
	    			title = language;
	    		if (FileUtils.hasJsonString(json, "ID"))
	    			id = new AppId(json.getString("ID"));
	    		else
	    			id = AppId.empty();
	    		if (FileUtils.hasJsonInt(json, "Total"))
	    			total = json.getInt("Total");
	    		else
	    			total = 0;
	    		
	    		// Start a new result list only on the first part
	    		// (subsequent part downloads reuse the same result list)
	    		if (complete)
	    		{
	    			processed = 0;
	    			matched = 0;
	    	    	// A new list is saved under the part's ID, language and title, then loaded, so
	    	    	// this part and later parts add to it.
	    	    	result = KeyboardDatabase.saveWordList(id, language, title, true);    
	    	    	result.load();
	    		}
	    		List newWords = parseWords(json);
	    		// Weights are rescaled for the entries this part added, and the list is saved
	    		// after every part before checkParts decides whether more parts follow.
	    		result.rescaleWeights(newWords);
	    		result.save();
	    		checkParts(json);
	    	}
	    	catch (Exception ex)
	    	{
	    		// A failing part is only logged; the editor handling below still runs.
	    		ex.printStackTrace();
	    		ex.getMessage();
	    	}
	        if (mode == 1 && DesignerApp.getEditor() != null)
	        {
	        	if (complete)
	        		new Handler(Looper.getMainLooper()).
	        			post(new CategoryLoaderRunnable());
	        	else
	    			DesignerApp.getEditor().performDelete(4, 1, null);
	        }
	    }
		return null;
	}
	
	private void checkParts(JSONObject json)
	{
		// Defaults to true, so a part without a "Part" key counts as a whole download.
		complete = true;
		try
		{
    		if (FileUtils.hasJsonString(json, "Part"))
    		{
    			// "Part" has the form "n/m": "2/3" clears complete so the next part reuses the
    			// list, while "3/3" or a cancel keeps it true and clears keyboard caches; a
    			// malformed value throws and leaves complete true.
    			String[] part = json.getString("Part").split("/");
    			if (Integer.parseInt(part[0]) != Integer.parseInt(part[1])
    					&& !cancelled)
                    complete = false;
                else
                {
                    KeyboardHandler.clearCaches();
                }
    		}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	private List parseWords(JSONObject json)
	{
		List newWords = new ArrayList();
		try
		{
			if (FileUtils.hasJsonString(json, "Words"))
			{
		    	// Progress counts from the running total across parts, e.g. Total 1000 with 400
		    	// already processed makes this part's first word report 40.
		    	float currentProcessed = processed;
				String[] words = json.getString("Words").split("\\|");
				int currentProgress = -1;
				for (String word : words)
				{
					try
					{
						//format: word#flag#flag...#weight+times
						int hashIndex = word.lastIndexOf('#');
						// An entry whose only '#' is its first character is skipped and not
						// counted.
						if (hashIndex != 0)
						{
							String right = "";
							if (hashIndex != -1)
								right = word.substring(hashIndex + 1);
							boolean hasFlags = !right.isEmpty() && Character.isDigit(right.charAt(0));
							boolean hasWeight = (!hasFlags && hashIndex > -1)
									|| (hasFlags && word.indexOf('#') != hashIndex);
							if (hasFlags)
								word = word.substring(0, hashIndex);
							String value = hasWeight ? word.substring(0, word.indexOf('#')) : word;
							//parse flags
							List<String> flags = null;
							if (hasWeight)
							{
								String flagString = word.substring(word.indexOf('#') + 1);
								String[] flagArray = flagString.split("#");
								flags = new ArrayList<String>(Arrays.asList(flagArray));
							}
							//parse weight, number of duplicates
							if (!hasFlags)
								right = "";
							int plusIndex = right.lastIndexOf('+');
							int weight = right.isEmpty() ? 0 : plusIndex == -1 ?
									Integer.parseInt(right) : Integer.parseInt(right.substring(0, plusIndex));
							// times is 0 when there is no '+' or it ends the section, e.g. "5+"
							// gives weight 5, times 0.
							int times = right.isEmpty() || plusIndex <= -1 ||
									plusIndex >= right.length() - 1 ? 0 :
									Integer.parseInt(right.substring(plusIndex + 1));					
							// Only words that addWord accepts are counted as matched and returned
							// for rescaling.
							if (result.addWord(value, weight, times, flags))
							{
								matched++;
								newWords.add(result.getWord(value));
							}						
		        			// With no total the progress stays at 50.
		        			int newProgress = total == 0 ? 50 : 
	        					(int)(currentProcessed / total * 100.0F);
		        			if (newProgress != currentProgress)
		        			{
		        				publishProgress(new Integer[]{newProgress});
		        				currentProgress = newProgress;
		        			}
		        			currentProcessed++;
		        			processed++;
							if (cancelled)
								break;
						}
					}
					catch (Exception ex)
					{
						// malformed entries are skipped
					}
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return newWords;
	}
	
    private static void displaySummary()
    {
    	// Assumes a keyboard is present, since DesignerApp.getEditor() is used without a null
    	// check.
    	DesignerApp.getEditor().setSpellCheckRunning(false);
		// The summary is built from the matched and processed counts, committed to the editor as
		// key text, and also shown on the keyboard view when it exists.
		KeySequence seq = new KeySequence(StringResources.
				formatResource(ResourceIds2.summaryFormat, "" +
   				matched, "" + processed));	
		DesignerApp.getEditor().handleSelectionCommand(2, 1, null);
		DesignerApp.getEditor().commitKeyText(seq, null, null);
		DesignerApp.getEditor().refreshKeyboard();
		// Reloads the word lists so the newly saved list is picked up.
		KeyboardDatabase.loadWordLists();
		KeyboardView view = KeyboardView.getViewById(ResourceIds.keyboardViewId);
        if (view != null)
            view.showMessage(seq.toString(), 6000);
    }
    
    protected void handleResult(String result)
 	{
         super.onPostExecute(result);
		// In mode 0 the activity is updated on its UI thread: the help page selects the new list,
		// the pager moves to it, and the locale switches to the list's language, or to an empty
		// one when there is no list.
		if (mode == 0)
		{
			if (DesignerApp.getActivity() != null)
			DesignerApp.getActivity().runOnUiThread(new Runnable()
		    {
		        @Override
		        public void run()
		        {
		    		StubHelper.setEnabled(false);
		    		if (DesignerApp.getDesignerOrNull() != null
		    				&& DesignerApp.getDesignerOrNull().getPageHelp() != null)
		    		{
		    			DesignerApp.getDesignerOrNull().getPageHelp().refreshSelectors();
		    			if (WordLoadTask.getResult() != null)
		    				DesignerApp.getDesignerOrNull().getPageHelp().setCurrentItem(WordLoadTask.getResult());
		    		}
		    		if (DesignerApp.getDesignerOrNull() != null)
		    			if (DesignerApp.getDesignerOrNull().getViewPager() != null)
		    				DesignerApp.getDesignerOrNull().getViewPager().setCurrentItem(UIControls.getPageIndexHelp());
		    		WordList newList = WordLoadTask.getResult();
	    			KeyboardDatabase.switchLocale(newList != null ?
	    					newList.getLanguage() : "");
		    		CacheCleaner.clearAll();
		        }
		    });
		}
         // After a cancel, complete is forced true so the next load starts a new list instead of
         // adding to this partial one.
         if (cancelled)
             complete = true;
 	}

     protected void handleProgress(Integer[] values)
 	{
         // Repeats are dropped; because lastProgress is static, a new task's first value that
         // equals the previous task's last one is dropped too.
         if (lastProgress.intValue() == values[0].intValue())
         	return;
         lastProgress = values[0];
 		if (mode == 1 && DesignerApp.getEditor() != null)
			DesignerApp.getEditor().setProgress(values[0]);
 		if (mode == 0 && DesignerApp.getActivity() != null)
 			StubHelper.setMode(values[0]);
         super.onProgressUpdate(values);
 	}

     /**
      * The raw AsyncTask callbacks cast to the types this task produces: a null String result and
      * single-element Integer[] progress arrays.
      */
     @Override
     protected void onPostExecute(Object result)
     {
         handleResult((String)result);
     }

  	@Override
  	protected void onProgressUpdate(Object[] values)
  	{
  		handleProgress((Integer[] )values);
  	}

}
