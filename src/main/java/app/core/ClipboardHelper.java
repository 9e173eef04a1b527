/*
 * Holds one copied item at a time in static fields: a single key function, a function list, a key
 * theme or a fill color. It mirrors that item to the Android system clipboard as JSON tagged with
 * a four-letter code under "KDCT". applyState stores an object under a kind and writes it out
 * through writeToClipboard. importClipboard, when entitled, reads the system clipboard or the
 * given text back, parses the tag and rebuilds the matching object. releaseState hands the current
 * object to the caller and, unless locked, clears every field and the system clipboard. The kind
 * field decides which data field is current, and lastText keeps the last text written so an
 * unchanged clipboard is not rebuilt over existing data.
 */
package app.core;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import app.keyboard.FigureNode;
import app.keyboard.FillStyle;
import app.keyboard.FunctionList;
import app.keyboard.KeyboardKey;
import app.keyboard.KeyboardTheme2;
import app.keyboard.Member;
import app.keyboard.PageLayout;
import app.res.ResourceIds;
import app.res.ResourceIds2;

import de.renrivia.keyboarddesigner.Controls.KeyControl;
import de.renrivia.keyboarddesigner.KDHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Buffer for copying keys, symbols, keyboard themes and functions between the keys.
 *
 */
public abstract class ClipboardHelper {
    //Inner variable with the used function
    private static int kind;
    /**
     * When true, releaseState returns the stored object but clears nothing; it changes only
     * through setLocked.
     */
    private static boolean  locked = false;
    /**
     * Text most recently written by writeToClipboard; importClipboard skips rebuilding an object
     * when the incoming text equals it and that object already exists.
     */
    private static String lastText = "";

    //The source to which this clipboard is assigned
    private static PageLayout layout;
    /**
     * Set together with layout by applyState for function, function-list and key copies, from
     * DesignerApp's current state; color copies leave both as they were.
     */
    private static Member contextSource;
    /**
     * Control the copy came from; importClipboard sets it to null because imported data has no
     * source control.
     */
    private static KeyControl controlSource;

    //Variables for copied data
    private static FillStyle colorData;
    /**
     * Only the field matching kind is current; the others can still hold earlier copies until
     * releaseState clears them all.
     */
    private static KeyboardTheme2 keyData;
    private static KeyboardKey functionData;
    private static FunctionList functionList;

    /**
     * Importing the data in the clipboard
     * @param importText The text
     */
    public static void importClipboard(CharSequence importText){
        //Only with Entitlement
        if(!Entitlements.isEntitled()) return;

        //Variables
        int importKind = 0;
        JSONObject fooObject;
        String source;
        // Extra text added to the success message; it is set only for a single function whose
        // symbol has keys.
        String suffix = "";

        //Set text
        if(importText == null && DesignerApp.getServiceContext() != null){
            //Retrieve clipboard
            ClipboardManager clipboard = (ClipboardManager) DesignerApp.getServiceContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // With null text, the first item of the primary clip is read; getText can return null,
            // which the next step turns into an empty string.
            if(clipboard != null && clipboard.getPrimaryClip() != null && clipboard.getPrimaryClip().getItemCount() > 0){
                importText = clipboard.getPrimaryClip().getItemAt(0).getText();
            }
        }

        //Text not null
        source = importText == null ? "" : importText.toString();
        //JSON Statement
        if(source.contains("KDCT")){
            //Try to get the JSONObject
            try{
                // Text that contains the tag anywhere is first parsed as a whole JSON object after
                // trimming.
                fooObject = new JSONObject(source.trim());
            }catch (Exception ex){
                // If that fails, the trimmed text is retried wrapped in braces and quotes; if that
                // also fails, fooObject is null and nothing is imported.
                try{
                    //Perhaps no JSON
                    importText = String.format("{\"%s\"}", source.trim());
                    fooObject = new JSONObject(importText.toString());
                }catch (JSONException e){
                    //Or invalid
                    fooObject = null;
                }
            }

            //Available?
            if(fooObject != null){
                // hasJsonString confirms that "KDCT" is present as a string before getString reads
                // it; a JSONException anywhere in the switch is swallowed, leaving importKind at 0
                // so no message appears.
                try{
                    //Validate content
                    if(FileUtils.hasJsonString(fooObject, "KDCT")){
                        //Determine shortcode
                        String shortCut = fooObject.getString("KDCT");
                        // Only these four codes are recognised; any other code leaves importKind
                        // at 0.
                        switch (shortCut) {
                            // Each array entry becomes a KeyboardKey inserted at its "Posi" value,
                            // or at 0 when that is absent; nothing happens unless hasJsonArray
                            // finds the "FuLi" array.
                            case "FuLi":
                                //Validate content
                                if (FileUtils.hasJsonArray(fooObject, "FuLi")) {
                                    //Not the same as the last one
                                    if (functionList == null || !lastText.equals(importText.toString())) {
                                        //Create function list
                                        FunctionList list = new FunctionList();
                                        //Create functions
                                        for (int f = 0; f < fooObject.getJSONArray("FuLi").length(); f++) {
                                            JSONObject functionObject = fooObject.getJSONArray("FuLi").getJSONObject(f);
                                            int pos = FileUtils.hasJsonInt(functionObject, "Posi") ? functionObject.getInt("Posi") : 0;
                                            list.insertFunction(pos, new KeyboardKey(functionObject, null, 0, false));
                                        }
                                        //Save global
                                        functionList = list;
                                        //Set kind
                                        importKind = ClipboardHelper.FUNCTION_LIST_COPY;
                                    }
                                }
                                break;
                            case "Func":
                                //Not the same as the last one
                                if (functionData == null || !lastText.equals(importText.toString())) {
                                    //Create key
                                    KeyboardKey key = new KeyboardKey(fooObject, null, 0, false);
                                    //Compare with the current key
                                    List equals = new ArrayList<>();
                                    // The new key is taken only when there was no stored key or
                                    // collectDifferences left at least one entry in the list;
                                    // otherwise functionData, kind and the message are all
                                    // skipped.
                                    if (functionData != null) functionData.collectDifferences(key, equals);
                                    //Save functions and kind
                                    if (functionData == null || !equals.isEmpty()) {
                                        functionData = key;
                                        // Kind 2 is the single-function kind and has no named
                                        // constant.
                                        importKind = 2;
                                        //Show the symbol output
                                        if (functionData.getSymbol() != null && functionData.getSymbol().keyCount() > 0) {
                                            // The symbol text is shown in quotes after the label,
                                            // and only when the symbol has at least one key.
                                            suffix = String.format(" '%s'", functionData.getSymbol().toString());
                                        }
                                    }
                                }
                                break;
                            case "CoKe":
                                //Not same as last one
                                if (keyData == null || !lastText.equals(importText.toString())) {
                                    //Save keyboard
                                    keyData = new KeyboardTheme2(fooObject);
                                    importKind = ClipboardHelper.KEY_COPY;
                                }
                                break;
                            case "Colo":
                                //Not the same as last one
                                if (colorData == null || !lastText.equals(importText.toString())) {
                                    //Create the colors
                                    colorData = new FillStyle(fooObject);
                                    importKind = ClipboardHelper.COLOR_COPY;
                                }
                                break;
                        }
                    }
                }catch (JSONException ex){
                }
            }
        }
        //Hex and Color(!) statement
        else {
            //Expand 6 digits
            if(source.length() == 6){
                // Six characters such as "FF0000" become "#FF0000", so bare codes pass the next
                // check, which needs seven characters starting with '#' and a color that
                // isVisibleColor accepts.
                source = "#" + source;
            }
            //Only Colors
            if(source.length() == 7 && source.subSequence(0, 1).equals("#")){
                //Is color
                if(FillStyle.isVisibleColor(source)){
                    //Create color keyboard design
                    colorData = new FillStyle(source, false, false, false);
                    importKind = ClipboardHelper.COLOR_COPY;
                }
            }

            //Autoimport of KeyboardDesignerProjects
            ClipboardManager clipboardManager = null;
            // Prefers the main activity's context and falls back to the service context; with
            // neither, clipboardManager stays null and auto-import is skipped.
            if(DesignerApp.getMainActivity() != null){
                clipboardManager = (ClipboardManager) DesignerApp.getMainActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            }else if(DesignerApp.getServiceContext() != null){
                clipboardManager = (ClipboardManager) DesignerApp.getServiceContext().getSystemService(Context.CLIPBOARD_SERVICE);
            }
            //Only works when allowed in the settings
            if(!KeyboardDatabase.getSettingString(KeyboardDatabase.idxAllowAutoImport).isEmpty()){
                //Check size
                if(isClipboardValid() && clipboardManager != null){
                    // Reached only when the auto-import setting string is non-empty and
                    // isClipboardValid accepts the clipboard; any exception during the import is
                    // swallowed.
                    try{
                        //Check?
                        ClipData clipData = clipboardManager.getPrimaryClip();
                        if(clipData != null){
                            String content = clipData.getItemAt(0).getText().toString();
                            //Import the project
                            ExportUtils.importProject(content);
                            //Reset
                            ClipData clipData1 = ClipData.newPlainText("", "");
                            // Overwriting the clipboard with empty text makes isClipboardValid
                            // fail on the next call, so the same project is not imported twice.
                            clipboardManager.setPrimaryClip(clipData1);
                        }
                    }catch (Exception ignore){}
                }
            }

        }

        //Message after the import
        if(importKind != 0){
            //Reset the assignment
            kind = importKind;
            //No control is assigned
            controlSource = null;
            //String
            String kindName = getKindLabel(kind) + suffix;
            //Create the message
            DesignerApp.showMessage(StringResources.formatResource(ResourceIds2.res_7f1401a6, kindName));
            //On the page an update
            if(DesignerApp.getMainActivity() != null){
                // The message and refresh happen only when a branch set importKind; kind and
                // controlSource were replaced just before.
                DesignerApp.getMainActivity().refreshViews();
            }
        }

    }

    /**
     * Checking if the clipboard with characters from the Keyboard Designer was filled
     */
    private static boolean isClipboardValid(){
        // Any exception, from the clipboard or from the FileUtils checks, makes the result false.
        try{
            ClipboardManager clipboard = null;
            if(DesignerApp.getMainActivity() != null){
                clipboard = (ClipboardManager) DesignerApp.getMainActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            }else if(DesignerApp.getServiceContext() != null){
                clipboard = (ClipboardManager) DesignerApp.getServiceContext().getSystemService(Context.CLIPBOARD_SERVICE);
            }

            //Content string
            String content = "";
            if(clipboard != null && clipboard.hasPrimaryClip()){
                //Check length for length
                if(clipboard.getPrimaryClip() != null && clipboard.getPrimaryClip().getItemCount() > 0){
                    if(clipboard.getPrimaryClip().getItemAt(0).getText() != null){
                        // Spaces are removed before the checks, so texts that differ only in
                        // spaces get the same result.
                        content  = clipboard.getPrimaryClip().getItemAt(0).getText().toString().replace(" ", "");
                    }
                }
            }

            //Validate content
            return !content.isEmpty() && FileUtils.hasAutoImport(content) && FileUtils.isKeyboardDesignerFile(content) && FileUtils.isDesignsJson(content);
        }catch (Exception ex){
            return false;
        }
    }

    /**
     * The getters return the stored objects themselves; each can be null before anything is copied
     * or after releaseState clears it.
     */
    public static FillStyle getColorData(){
        return colorData;
    }

    public static KeyboardTheme2 getKeyData(){
        return keyData;
    }

    public static FunctionList getFunctionList(){
        return functionList;
    }

    public static PageLayout getLayout(){
        return layout;
    }

    public static Member getContextSource(){
        return contextSource;
    }

    public static KeyControl getControlSource(){
        return controlSource;
    }

    /**
     * releaseState treats 0 as empty; importClipboard sets only 1, 2, 4 or 5, while applyState
     * stores whatever kind it is given.
     */
    public static int getKind(){
        return kind;
    }

    /**
     * Function codes
     *
     * Func, FuLi, Colo, CoKe
     *
     * @return any function code
     */
    public static String getKindCode(){
        // Returns the same tag that writeToClipboard puts under "KDCT" for that kind, or an empty
        // string for 0 or any other kind.
        String fooKind = "";
        switch(ClipboardHelper.kind){
            case 2:
                fooKind = "Func";
                break;

            case ClipboardHelper.FUNCTION_LIST_COPY:
                fooKind = "FuLi";
                break;

            case ClipboardHelper.COLOR_COPY:
                fooKind = "Colo";
                break;

            case ClipboardHelper.KEY_COPY:
                fooKind = "CoKe";
                break;
        }

        return fooKind;
    }

    /**
     * Name of functions
     * @param kind Kind
     * @return Name
     */
    public static String getKindLabel(int kind){
        // Localised name used in both the import and the copy message; unknown kinds give an empty
        // string.
        switch (kind){
            case 2:
                return StringResources.getString2(ResourceIds2.res_7f14050a);

            case FUNCTION_LIST_COPY:
                return StringResources.getString2(ResourceIds2.res_7f14050b);

            case COLOR_COPY:
                return StringResources.getString2(ResourceIds2.res_7f140505);

            case KEY_COPY:
                return StringResources.getString2(ResourceIds2.res_7f140506);
        }
        return "";
    }

    /**
     * The kind is locked?
     * @return Value
     */
    public static boolean isLocked(){
        return locked;
    }

    /**
     * True when the current kind equals any entry; a null or empty array gives false.
     */
    public static boolean containsKind(int[] kind){
        if(kind != null){
            if(kind.length > 0){
                for(int k : kind){
                    if(ClipboardHelper.kind == k){
                        return true;
                    }
                }
            }
        }

        return false;
    }

    //Class constants
    public static final int FUNCTION_LIST_COPY = 1;
    public static final int COLOR_COPY = 5;
    public static final int KEY_COPY = 4;

    /**
     * Get object and clear element
     */
    public static Object releaseState(){
        //Nothing stored
        if (kind == 0) {
            // With nothing stored, it returns at once and neither the lock nor any field is looked
            // at.
            return null;
        }

        //save copy
        Object output = null;
        // An unknown non-zero kind matches no case and yields null, but is still reset below when
        // not locked.
        switch (kind){
            case 2:
                output = functionData;
                break;
            case FUNCTION_LIST_COPY:
                output = functionList;
                break;
            case COLOR_COPY:
                output = colorData;
                break;
            case KEY_COPY:
                output = keyData;
                break;
        }

        //Locked?
        if (locked){
            //Don't delete
            return output;
        }else{
            //Reset
            kind = 0;
            // Every field is cleared, including data of other kinds, so all getters return null
            // afterwards.
            layout = null;
            contextSource = null;
            colorData = null;
            keyData = null;
            functionData = null;
            functionList = null;
            controlSource = null;
            //Clear clipboard
            Context ctx = KDHolder.getAppContext();
            // Emptying the system clipboard keeps importClipboard from rebuilding the released
            // data on its next call; without an app context, only the fields are cleared.
            if (ctx != null) {
                ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("", "");
                clipboard.setPrimaryClip(clip);
            }
            //Return data
            return output;
        }
    }

    /**
     * Same as applyState with isCommand false, so a color is copied as tagged JSON rather than
     * bare color text.
     */
    public static void setState(Object clipboardObject, int kind, KeyControl keyControl){
        applyState(clipboardObject, kind, keyControl, false);
    }

    /**
     * Set the functions in this class
     * @param clipboardObject Object
     * @param newKind Kind
     * @param newControlSource Source control
     */
    public static void applyState(Object clipboardObject, int newKind, KeyControl newControlSource, boolean isCommand){
        //Receive parameters
        kind = newKind;
        // kind and controlSource change before the type switch, so an unknown kind still replaces
        // them even though it stores no data and shows no message.
        controlSource = newControlSource;

        //Write
        String message = ClipboardHelper.getKindLabel(kind);
        switch (newKind){
            case 2:
                // A null object is replaced by a new default KeyboardKey; an object of another
                // type fails the cast.
                functionData = clipboardObject == null ? new KeyboardKey() : (KeyboardKey) clipboardObject;
                //Load context
                layout = DesignerApp.getCurrentKey();
                // The current key and layout from DesignerApp are kept as the copy's context; the
                // color case below leaves both untouched.
                contextSource = DesignerApp.getCurrentLayout();
                //Copy
                copyToClipboard(functionData);
                break;

            case ClipboardHelper.FUNCTION_LIST_COPY:
                // Unlike the other cases, a null list is stored as it is; copyToClipboard then
                // writes nothing, because null matches no instanceof check.
                functionList = (FunctionList) clipboardObject;
                //Load context
                layout = DesignerApp.getCurrentKey();
                contextSource = DesignerApp.getCurrentLayout();
                //Copy
                copyToClipboard(functionList);
                break;

            case ClipboardHelper.COLOR_COPY:
                colorData = clipboardObject == null ? new FillStyle() : (FillStyle) clipboardObject;
                // isCommand is passed on only here; a command copy puts the bare color spec on the
                // clipboard instead of tagged JSON.
                writeToClipboard(colorData, isCommand);
                break;

            case ClipboardHelper.KEY_COPY:
                keyData = clipboardObject == null ? new KeyboardTheme2() : (KeyboardTheme2) clipboardObject;
                //Load context
                layout = DesignerApp.getCurrentKey();
                contextSource = DesignerApp.getCurrentLayout();
                //Copy
                copyToClipboard(keyData);
                break;

            default:
                //Unknown kind, no message
                return;
        }
        //Show message
        DesignerApp.showMessage(StringResources.formatResource(ResourceIds2.res_7f1401a7, message));
    }

    /**
     * Copies document data to the clipboard as a json string
     */
    public static void copyToClipboard(Object object){
        // Always writes tagged JSON, so colors copied this way come back through the "Colo" case
        // of importClipboard.
        writeToClipboard(object, false);
    }

    /**
     * Picks the JSON form and tag by the object's runtime type through separate ifs; an object of
     * none of these types writes nothing.
     */
    private static void writeToClipboard(Object object, boolean isCommand){
        //variables
        JSONObject fooObject = null;
        String text = null;
        String code = "";

        //Function to JSON array
        if(object instanceof KeyboardKey){
            //Variables
            fooObject = ((KeyboardKey) object).toJson(-1, 2);
            code = "Func";
        }

        //FunctionList
        if(object instanceof FunctionList){
            //Variables
            fooObject = ((FunctionList) object).toJsonArray(-1, 2);
            code = "FuLi";
        }

        //Keyboard
        if(object instanceof KeyboardTheme2){
            //Variables
            fooObject = ((KeyboardTheme2) object).toJson(2);
            code = "CoKe";
        }

        //Color
        if(object instanceof FillStyle){
            // A command copy sets text and leaves fooObject null, so no tag is added; with no
            // "KDCT" in it, importClipboard later handles this text in its non-JSON branch.
            if (isCommand){
                //For a command only the color text is copied
                text = ((FillStyle) object).toSpec();
            }else{
                fooObject = ((FillStyle) object).toJson();
                code = "Colo";
            }
        }

        //Element
        if(object instanceof FigureNode){
            //Variables
            try {
                fooObject = ((FigureNode)object).toJson();
            } catch (JSONException e) {
                // An element that cannot be written is not copied.
            }
            // Element copies are tagged "StEl", a code that importClipboard's switch does not
            // handle; if toJson throws, fooObject stays null and nothing is written.
            code = "StEl";
        }

        //Context
        Context fooContext = KDHolder.getAppContext();
        //Copy
        if((fooObject != null || text != null) && fooContext != null){
            //Try to create the copy text
            try{
                //Update last text
                if (text != null) {
                    // lastText is set before the clipboard write, so it holds exactly the text
                    // that importClipboard will later compare against.
                    lastText = text;
                } else {
                    // The tag is put into the object before it becomes text; a JSONException here
                    // skips the clipboard write and leaves lastText unchanged.
                    fooObject.put("KDCT", code);
                    lastText = fooObject.toString();
                }
                //Clipboard Manager
                ClipboardManager clipboard = (ClipboardManager) fooContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip's label and its text are both the copied text.
                ClipData clip = ClipData.newPlainText(lastText, lastText);
                clipboard.setPrimaryClip(clip);
            }catch (JSONException ex){}
        }
    }

    /**
     * Sets the copy lock
     * @param locked If set, the data is kept when it is released
     */
    public static void setLocked(boolean locked){
        // Only the flag changes; whether the stored data survives is decided by the next
        // releaseState.
        ClipboardHelper.locked = locked;
    }
}
