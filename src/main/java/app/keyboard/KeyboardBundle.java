/*
 * Gathers keyboard designs, theme codes, fonts, images, stickers, sticker folders, emoji favorites
 * and word lists into one bundle that the user can pick from. A bundle is built in one of three
 * ways: from a shared Intent (single files or ZIP archives), from JSON text, or from a list of
 * designs to export. The import paths sort each file by its extension through fileKind. Fonts and
 * images are copied into share-cache files, and JSON text goes through parseKeyboardJson. Every
 * item keeps its own selection flag, which the count, toggle, update and text methods read and
 * change so a screen can show figures such as "3 / 5". The warning field keeps only the latest
 * import problem, and unsupportedFiles names each file that could not be used.
 */
package app.keyboard;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import de.renrivia.keyboarddesigner.KDHolder;
import de.renrivia.keyboarddesigner.Controls.DesignDialogs;

import app.core.AppId;
import app.core.Entitlements;
import app.core.FileStore;
import app.core.KeyboardDatabase;
import app.core.FileUtils;
import app.core.StringResources;
import app.res.ResourceIds2;
import app.script.CodeBlock;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeyboardBundle {

    /**
     * Comes from the JSON "DateTime" string, or from FileUtils.currentDateTime in the export
     * constructor; buildSummary formats it for display.
     */
    private String dateTime;
    /**
     * File name with its last extension removed (or a stored setting when exporting);
     * getZipFileName builds the archive name from it.
     */
    private String baseName;
    private final List<KeyboardConfig> designs;
    private final List<ResourceRef> fonts;
    private final List<Option> stickers;
    /**
     * Holds ResourceReference entries read from "StickureFolders"; an entry is kept only when it
     * has ID, Name and PaFo strings.
     */
    private final List stickerFolders;
    private final List<ExportJob> images;
    private final List<LibraryItem> wordLists;
    private final List<ThemeEntry> codes;
    /**
     * One NamedRef per file or archive entry that could not be read or whose type is not handled;
     * buildSummary counts these toward the non-empty check.
     */
    private final List unsupportedFiles;
    /**
     * Names added through addSelected, with no duplicates; loadZipFile clears it at the start of
     * each archive.
     */
    private final List selectedNames;
    /**
     * Integer "CaID" mapped to its "Emoj" string; when a later favorite has the same id, it
     * replaces the earlier one.
     */
    private final HashMap emojiFavorites;
    /**
     * Unlike selectedNames, addIgnored does not check for duplicates, so a name can appear more
     * than once.
     */
    private final List ignoredNames;
    /**
     * The last JSON object parsed in full; each successful parse overwrites it, and a parse that
     * throws leaves the previous value.
     */
    private JSONObject rawJson;
    /**
     * Turned on by a "StickureFolders" array, even an empty one, or by addStickers;
     * setStickerFoldersEnabled can override it.
     */
    private boolean stickerFoldersEnabled;
    /**
     * Only the latest message survives, because each import step assigns rather than appends; it
     * stays null when nothing went wrong.
     */
    private String warning;
    private String keyboardName;
    private String keyboardAuthor;
    private String description;
    private String sourceFileName;
    /**
     * Every constructor sets this and strictMode to false, and being final they cannot change
     * afterwards.
     */
    private final boolean readOnly;
    private boolean modified;
    private final boolean strictMode;
    /**
     * Makes sure the share cache is cleared only on the first archive, so files copied from an
     * earlier archive in the same intent are not deleted by a later one.
     */
    private boolean sharesCacheCleared;

    /**
     * Upper-case extensions; fileKind upper-cases the extension it extracts, so "photo.Jpg"
     * matches "JPG" here.
     */
    private static final List imageTypes = new ArrayList() {
        {
            add("PNG");
            add("JPG");
            add("JPEG");
            add("GIF");
        }
    };
    private static final List fontTypes = new ArrayList() {
        {
            add("TTF");
        }
    };
    private static final List jsonTypes = new ArrayList() {
        {
            add("JSON");
        }
    };
    private static final List csvTypes = new ArrayList() {
        {
            add("CSV");
        }
    };

    /**
     * Import from a share or view Intent: the single STREAM extra is tried first, with getData as
     * the fallback, and then every Uri in a STREAM array list is loaded the same way.
     */
    public KeyboardBundle(Intent intent) {
        this.modified = false;
        this.designs = new ArrayList();
        this.fonts = new ArrayList();
        this.stickers = new ArrayList();
        this.stickerFolders = new ArrayList();
        this.images = new ArrayList();
        this.wordLists = new ArrayList();
        this.codes = new ArrayList();
        this.emojiFavorites = new HashMap();
        this.unsupportedFiles = new ArrayList();
        this.baseName = "";
        this.sourceFileName = null;
        this.selectedNames = new ArrayList();
        this.ignoredNames = new ArrayList();
        this.readOnly = false;
        this.strictMode = false;
        this.stickerFoldersEnabled = false;
        this.warning = null;
        Uri uri = (Uri) intent.getParcelableExtra("android.intent.extra.STREAM");
        if (uri == null && intent.getData() != null) {
            uri = intent.getData();
        }
        if (uri != null) {
            // A Uri is opened as an archive only when its scheme is content or file and the
            // intent's MIME type contains "ZIP" in any case, such as application/zip. Any other
            // Uri is handled by loadSingleFile, which chooses by file extension.
            if (uri.getScheme() != null && (uri.getScheme().equals("content") || uri.getScheme().equals("file")) && intent.getType() != null && intent.getType().toUpperCase().contains("ZIP")) {
                loadZipFile(uri);
            } else {
                loadSingleFile(uri);
            }
        }
        if (((ArrayList) intent.getParcelableArrayListExtra("android.intent.extra.STREAM")) != null) {
            List streamEntries = intent.getParcelableArrayListExtra("android.intent.extra.STREAM");
            if (streamEntries != null) {
                Iterator it = streamEntries.iterator();
                while (it.hasNext()) {
                    Uri streamUri = (Uri) it.next();
                    // The MIME type test reads the intent's single type, so all streams in a
                    // multiple share are either treated as archives or all passed to
                    // loadSingleFile.
                    if (streamUri.getScheme() != null && (streamUri.getScheme().equals("content") || streamUri.getScheme().equals("file")) && intent.getType() != null && intent.getType().toUpperCase().contains("ZIP")) {
                        loadZipFile(streamUri);
                    } else {
                        loadSingleFile(streamUri);
                    }
                }
            }
        }
        // Runs after every file is loaded so that each imported item starts selected, within the
        // limits that Entitlements sets inside selectAll.
        selectAll(true, true, true);
    }

    /**
     * Reads JSON text with the same parser used for .json files and archive entries, then selects
     * everything as an Intent import does.
     */
    public KeyboardBundle(String str) {
        this.modified = false;
        this.designs = new ArrayList();
        this.fonts = new ArrayList();
        this.stickers = new ArrayList();
        this.stickerFolders = new ArrayList();
        this.images = new ArrayList();
        this.wordLists = new ArrayList();
        this.codes = new ArrayList();
        this.emojiFavorites = new HashMap();
        this.unsupportedFiles = new ArrayList();
        this.baseName = "";
        this.sourceFileName = null;
        this.selectedNames = new ArrayList();
        this.ignoredNames = new ArrayList();
        this.readOnly = false;
        this.strictMode = false;
        this.stickerFoldersEnabled = false;
        this.warning = null;
        parseKeyboardJson(str);
        selectAll(true, true, true);
    }

    /**
     * Export path: each element must be a KeyboardDesign or the cast throws. This constructor does
     * not call selectAll, so each KeyboardConfig keeps whatever enabled state it starts with.
     */
    public KeyboardBundle(List list) {
        this.modified = false;
        this.designs = new ArrayList();
        this.fonts = new ArrayList();
        this.stickers = new ArrayList();
        this.stickerFolders = new ArrayList();
        this.images = new ArrayList();
        this.wordLists = new ArrayList();
        this.codes = new ArrayList();
        this.emojiFavorites = new HashMap();
        this.unsupportedFiles = new ArrayList();
        this.baseName = "";
        this.sourceFileName = null;
        this.selectedNames = new ArrayList();
        this.ignoredNames = new ArrayList();
        this.readOnly = false;
        this.strictMode = false;
        this.stickerFoldersEnabled = false;
        this.warning = null;
        Iterator it = list.iterator();
        while (it.hasNext()) {
            this.designs.add(new KeyboardConfig((KeyboardDesign) it.next(), this));
        }
        // The export is timestamped when the bundle is created, and the name, author, description
        // and base name come from stored settings rather than from a file.
        this.dateTime = FileUtils.currentDateTime();
        this.baseName = KeyboardDatabase.getSettingString(KeyboardDatabase.settingIndex27);
        this.keyboardName = KeyboardDatabase.getSettingString(KeyboardDatabase.settingIndex28);
        this.keyboardAuthor = KeyboardDatabase.getSettingString(KeyboardDatabase.settingIndex29);
        this.description = KeyboardDatabase.getSettingString(KeyboardDatabase.settingIndex30);
    }

    /**
     * True when no enabled design has a non-null identifier, which includes an empty design list;
     * getDesignNames returns null in that case.
     */
    private boolean hasNoCustomDesigns() {
        for (KeyboardConfig keyboardConfig : this.designs) {
            if (keyboardConfig.isEnabled() && keyboardConfig.getIdentifier() != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * When both options have a type whose parent exists and the two parent keys differ, the
     * parents' titles are compared; in every other case the options' own labels are compared. For
     * example, options under parents titled "Animals" and "Birds" sort by those titles, while two
     * options in the same parent sort by their labels.
     */
    private static int compareByLabel(Option wordListCategory, Option wordListCategory2) {
        String title = (wordListCategory.getType() == null || wordListCategory2.getType() == null || wordListCategory.getType().getParent() == null || wordListCategory2.getType().getParent() == null || wordListCategory.getType().getParent().getKey().equals(wordListCategory2.getType().getParent().getKey())) ? wordListCategory.getLabel() : wordListCategory.getType().getParent().getTitle();
        return title.compareTo(wordListCategory2.getType() != null && wordListCategory.getType() != null && wordListCategory.getType().getParent() != null && wordListCategory2.getType().getParent() != null && !wordListCategory.getType().getParent().getKey().equals(wordListCategory2.getType().getParent().getKey()) ? wordListCategory2.getType().getParent().getTitle() : wordListCategory2.getLabel());
    }

    /**
     * The order comes from ItemComparator2; addStickers calls this after adding new entries.
     */
    private void sortStickers() {
        Collections.sort(this.stickers, new ItemComparator2());
    }

    /**
     * Public entry point to the parent-aware label comparison, for use outside this class.
     */
    public static int compareStickers(Option wordListCategory, Option wordListCategory2) {
        return compareByLabel(wordListCategory, wordListCategory2);
    }

    /**
     * Each known top-level key is read only when FileUtils reports it present with the expected
     * JSON type, and array elements that are not JSONObjects are skipped. A JSONException stops
     * parsing at that point; items added before it stay in the lists, but rawJson is not updated.
     */
    private void parseKeyboardJson(String str) {
        try {
            JSONObject jSONObject = new JSONObject(str);
            if (FileUtils.hasJsonString(jSONObject, "DateTime")) {
                this.dateTime = jSONObject.getString("DateTime");
            }
            if (FileUtils.hasJsonString(jSONObject, "Keyboard Name")) {
                this.keyboardName = jSONObject.getString("Keyboard Name");
            }
            if (FileUtils.hasJsonString(jSONObject, "Keyboard Author")) {
                this.keyboardAuthor = jSONObject.getString("Keyboard Author");
            }
            if (FileUtils.hasJsonString(jSONObject, "Description")) {
                this.description = jSONObject.getString("Description");
            }
            // The array is fetched again on every pass, so the loop bound and each element come
            // from the current "Codes" value.
            if (FileUtils.hasJsonArray(jSONObject, "Codes")) {
                for (int i = 0; i < jSONObject.getJSONArray("Codes").length(); i++) {
                    if (jSONObject.getJSONArray("Codes").get(i) instanceof JSONObject) {
                        ThemeEntry themeEntry = new ThemeEntry((JSONObject) jSONObject.getJSONArray("Codes").get(i));
                        this.codes.add(themeEntry);
                    }
                }
            }
            if (FileUtils.hasJsonArray(jSONObject, "Designs")) {
                for (int i2 = 0; i2 < jSONObject.getJSONArray("Designs").length(); i2++) {
                    if (jSONObject.getJSONArray("Designs").get(i2) instanceof JSONObject) {
                        KeyboardConfig keyboardConfig = new KeyboardConfig((JSONObject) jSONObject.getJSONArray("Designs").get(i2), this);
                        this.designs.add(keyboardConfig);
                    }
                }
            }
            if (FileUtils.hasJsonArray(jSONObject, "WordLists")) {
                for (int i3 = 0; i3 < jSONObject.getJSONArray("WordLists").length(); i3++) {
                    if (jSONObject.getJSONArray("WordLists").get(i3) instanceof JSONObject) {
                        LibraryItem libraryItem = new LibraryItem((JSONObject) jSONObject.getJSONArray("WordLists").get(i3), this);
                        this.wordLists.add(libraryItem);
                    }
                }
            }
            if (FileUtils.hasJsonArray(jSONObject, "EmojiFavorites")) {
                for (int i4 = 0; i4 < jSONObject.getJSONArray("EmojiFavorites").length(); i4++) {
                    if (jSONObject.getJSONArray("EmojiFavorites").get(i4) instanceof JSONObject) {
                        JSONObject jSONObject2 = (JSONObject) jSONObject.getJSONArray("EmojiFavorites").get(i4);
                        if (FileUtils.hasJsonInt(jSONObject2, "CaID") && FileUtils.hasJsonString(jSONObject2, "Emoj")) {
                            // getInt is boxed into an Integer key, so favorites are stored under
                            // numeric ids; an entry missing either field is skipped.
                            this.emojiFavorites.put(jSONObject2.getInt("CaID"), jSONObject2.getString("Emoj"));
                        }
                    }
                }
            }
            // Sticker entries are imported only when KeyboardDatabase reports no active session;
            // with a session, the whole "Stickures" array is ignored.
            if (FileUtils.hasJsonArray(jSONObject, "Stickures") && !KeyboardDatabase.hasActiveSession()) {
                for (int i5 = 0; i5 < jSONObject.getJSONArray("Stickures").length(); i5++) {
                    if (jSONObject.getJSONArray("Stickures").get(i5) instanceof JSONObject) {
                        JSONObject jSONObject3 = (JSONObject) jSONObject.getJSONArray("Stickures").get(i5);
                        if (FileUtils.hasJsonString(jSONObject3, "Name")) {
                            // Only Name is required. A missing ID falls back to AppId.empty(), a
                            // missing PaFo to the stickers category key, and a missing Posi to
                            // 999999.
                            String id = FileUtils.hasJsonString(jSONObject3, "ID") ? jSONObject3.getString("ID") : AppId.empty().toString();
                            String string = FileUtils.hasJsonString(jSONObject3, "Name") ? jSONObject3.getString("Name") : "";
                            String string2 = FileUtils.hasJsonString(jSONObject3, "PaFo") ? jSONObject3.getString("PaFo") : Category.getStickuresCategory().getKey();
                            Category category = new Category(id, string, 0, string2, FileUtils.hasJsonInt(jSONObject3, "Posi") ? jSONObject3.getInt("Posi") : 999999, new KeyboardPage2(jSONObject3));
                            // Array-imported stickers get -1 as the Option's third argument,
                            // whereas the single-sticker case below passes its position.
                            this.stickers.add(new Option(string, category, -1));
                        }
                    }
                }
            }
            // The flag is set before any element is checked, so an array whose entries all lack a
            // field still enables sticker folders.
            if (FileUtils.hasJsonArray(jSONObject, "StickureFolders")) {
                this.stickerFoldersEnabled = true;
                for (int i6 = 0; i6 < jSONObject.getJSONArray("StickureFolders").length(); i6++) {
                    if (jSONObject.getJSONArray("StickureFolders").get(i6) instanceof JSONObject) {
                        JSONObject jSONObject4 = (JSONObject) jSONObject.getJSONArray("StickureFolders").get(i6);
                        if (FileUtils.hasJsonString(jSONObject4, "ID") && FileUtils.hasJsonString(jSONObject4, "Name") && FileUtils.hasJsonString(jSONObject4, "PaFo")) {
                            this.stickerFolders.add(new ResourceReference(jSONObject4.getString("ID"), jSONObject4.getString("Name"), jSONObject4.getString("PaFo")));
                        }
                    }
                }
            }
            // A document that is itself one sticker (top-level Name, Time, Elem and Poin) becomes
            // a single Option. This also depends on there being no active session, and the default
            // parent comes from getStickuresName rather than the category key used above.
            if (FileUtils.hasJsonString(jSONObject, "Name") && FileUtils.hasJsonInt(jSONObject, "Time") && FileUtils.hasJsonArray(jSONObject, "Elem") && FileUtils.hasJsonArray(jSONObject, "Poin") && !KeyboardDatabase.hasActiveSession()) {
                String id2 = FileUtils.hasJsonString(jSONObject, "ID") ? jSONObject.getString("ID") : AppId.empty().toString();
                String string3 = FileUtils.hasJsonString(jSONObject, "Name") ? jSONObject.getString("Name") : "";
                String string4 = FileUtils.hasJsonString(jSONObject, "PaFo") ? jSONObject.getString("PaFo") : Category.getStickuresName();
                int i7 = FileUtils.hasJsonInt(jSONObject, "Posi") ? jSONObject.getInt("Posi") : 999999;
                Category category2 = new Category(id2, string3, 0, string4, i7, new KeyboardPage2(jSONObject));
                this.stickers.add(new Option(string3, category2, i7));
            }
            this.rawJson = jSONObject;
        } catch (JSONException unused) {
        }
    }

    /**
     * Sorts one shared file by extension: fonts and images are copied into the share cache, JSON
     * is parsed, and CSV is read as a word list. Any other extension is listed as unsupported, and
     * without a file name nothing is done.
     */
    private void loadSingleFile(Uri uri) {
        String fileName = getFileName(uri);
        if (fileName == null) {
            return;
        }
        // Character code 46 is '.', so only the last extension is removed; for example,
        // "theme.backup.json" gives the base name "theme.backup".
        this.baseName = fileName.indexOf(46) == -1 ? fileName : fileName.substring(0, fileName.lastIndexOf(46));
        this.sourceFileName = fileName;
        int kind = fileKind(fileName);
        Context appContext = KDHolder.getAppContext();
        // Fonts and images need an app context to open the content stream; without one the file is
        // neither copied nor listed as unsupported.
        if (appContext != null && (kind == 1 || kind == 2)) {
            // A fresh id in front of the original name keeps two shared files with the same name
            // from overwriting each other's cache copies.
            String tempName = AppId.generate().toString() + "." + fileName;
            File file = FileUtils.getShareFile(tempName);
            // The target's canonical path must lie inside the share directory; a name that
            // resolves elsewhere, for example through "../", is not written.
            if (isInCacheDir(file)) {
                try (InputStream inputStream = appContext.getContentResolver().openInputStream(uri)) {
                    try (OutputStream outputStream = new FileOutputStream(file)) {
                        byte[] buffer = new byte[1024];
                        // Copies in 1024-byte chunks until read returns zero or less; the stream
                        // is checked only for null because a content resolver can return no
                        // stream.
                        while (inputStream != null) {
                            int read = inputStream.read(buffer);
                            if (read <= 0) {
                                break;
                            }
                            outputStream.write(buffer, 0, read);
                        }
                    }
                    // The entry is registered only after the copy finishes. Any exception during
                    // opening or copying is caught, so that file is added to neither images, fonts
                    // nor unsupportedFiles.
                    if (kind == 2) {
                        this.images.add(new ExportJob(fileName, tempName, this));
                    }
                    if (kind == 1) {
                        this.fonts.add(new ResourceRef(fileName, tempName, this));
                    }
                } catch (Exception unused) {
                }
            }
        }
        // JSON files are read as text by FileStore; null or empty content records the empty-file
        // warning and lists the file as unsupported instead of parsing it.
        if (kind == 3) {
            String content = FileStore.readText(uri, null);
            if (content != null && !content.isEmpty()) {
                parseKeyboardJson(content);
            } else {
                this.warning = StringResources.getString2(ResourceIds2.fileEmptyWarning);
                this.unsupportedFiles.add(new NamedRef(fileName, this));
            }
        }
        if (kind == 4) {
            // Word list CSV: a line "WORDLIST:<name>" selects the target list, the lines after it are the words,
            // lines starting with \\ are skipped.
            boolean imported = false;
            // Word-list files are read explicitly as UTF-16.
            String content = FileStore.readText(uri, StandardCharsets.UTF_16);
            if (content != null) {
                // An empty file only sets the warning and still runs the scan below; because the
                // warning is already set, the later missing-header message does not replace it.
                if (content.isEmpty()) {
                    this.warning = StringResources.getString2(ResourceIds2.fileEmptyWarning);
                }
                String[] lines = content.split("\n");
                List words = new ArrayList();
                boolean headerFound = false;
                WordList targetList = null;
                for (String line : lines) {
                    // Lines starting with two backslashes are skipped both before and after the
                    // header.
                    if (!line.startsWith("\\\\")) {
                        // The check comes before header detection, so the header line itself never
                        // becomes a word. Once a header matches, every later line, including
                        // another WORDLIST: line, is taken as a word.
                        if (headerFound) {
                            words.add(line);
                        }
                        if (!headerFound && line.toUpperCase().startsWith("WORDLIST:")) {
                            // Character code 58 is ':'. For example, "WORDLIST: Names" gives
                            // "Names", which is compared without regard to case against the titles
                            // of the existing word lists.
                            String listName = line.substring(line.indexOf(58) + 1).trim();
                            for (WordList wordList : (List<WordList>) KeyboardDatabase.getWordLists()) {
                                if (wordList.getTitle().equalsIgnoreCase(listName)) {
                                    headerFound = true;
                                    targetList = wordList;
                                    break;
                                }
                            }
                            // An unknown list name records a warning and scanning goes on, so a
                            // later header line naming a known list can still match.
                            if (!headerFound) {
                                this.warning = StringResources.formatResource(ResourceIds2.wordListNotFound, listName);
                            }
                        }
                    }
                }
                if (headerFound) {
                    // More than 50000 words rejects the file with a warning showing the actual
                    // count and the limit; exactly 50000 is accepted.
                    if (words.size() > 50000) {
                        this.warning = StringResources.formatResource(ResourceIds2.tooManyWordsWarning, "" + words.size(), "50000");
                    } else {
                        try {
                            // Builds {"WordLists": [...]} with targetList writing into it. "Total"
                            // is set on the outer object and, when the array has an object as its
                            // first entry, on that entry as well, before the result is wrapped as
                            // a LibraryItem.
                            JSONObject jSONObject = new JSONObject();
                            JSONArray jSONArray = new JSONArray();
                            jSONObject.put("WordLists", jSONArray);
                            targetList.toJson(jSONObject, WordList.normalizeEntries(words));
                            jSONObject.put("Total", words.size());
                            if (jSONArray.length() > 0 && jSONArray.get(0) instanceof JSONObject) {
                                ((JSONObject) jSONArray.get(0)).put("Total", words.size());
                            }
                            this.wordLists.add(new LibraryItem(jSONObject, this));
                        } catch (Exception e) {
                            this.warning = e.getLocalizedMessage();
                        }
                    }
                } else if (this.warning == null) {
                    this.warning = StringResources.getString2(ResourceIds2.wordListHeaderMissing);
                }
                // A matched header counts as handled even when the size limit or the JSON step
                // rejects the words, so such a file gets a warning but is not listed as
                // unsupported.
                imported = headerFound;
            }
            if (!imported) {
                this.unsupportedFiles.add(new NamedRef(fileName, this));
            }
        }
        if (kind == 0) {
            this.unsupportedFiles.add(new NamedRef(fileName, this));
        }
    }

    /**
     * Reads each archive entry in order and routes it by the extension of its name. Processing
     * ends at the last entry or at the first exception, and entries already added stay in the
     * bundle.
     */
    private void loadZipFile(Uri uri) {
        try {
            if (!this.sharesCacheCleared) {
                FileUtils.clearSharesCache();
                this.sharesCacheCleared = true;
            }
            // The selected names are reset at the start of every archive, not only the first.
            clearSelected();
            String fileName = getFileName(uri);
            // Same rule as for single files: the base name is the archive name up to its last '.'.
            this.baseName = fileName.indexOf(46) == -1 ? fileName : fileName.substring(0, fileName.lastIndexOf(46));
            this.sourceFileName = fileName;
            Context appContext = KDHolder.getAppContext();
            if (appContext == null) {
                return;
            }
            // Try-with-resources closes the zip stream and the underlying input stream, including
            // on the early return at the end of the entries.
            try (InputStream inputStream = appContext.getContentResolver().openInputStream(uri);
                 ZipInputStream zipStream = new ZipInputStream(new BufferedInputStream(inputStream))) {
                while (true) {
                    ZipEntry entry = zipStream.getNextEntry();
                    if (entry == null) {
                        return;
                    }
                    // Entry names can include folder paths such as "fonts/a.ttf"; only the text
                    // after the last '.' decides the kind.
                    int kind = fileKind(entry.getName());
                    if (kind == 0) {
                        this.unsupportedFiles.add(new NamedRef(entry.getName(), this));
                    } else if (kind == 1 || kind == 2) {
                        // The entry name, path included, follows the id, so the isInCacheDir check
                        // on the next line also applies to folder parts inside the archive.
                        String tempName = AppId.generate().toString() + "." + entry.getName();
                        File file = FileUtils.getShareFile(tempName);
                        if (isInCacheDir(file) && file.setWritable(true, true)) {
                            try (OutputStream outputStream = new FileOutputStream(file)) {
                                byte[] buffer = new byte[1024];
                                while (true) {
                                    // ZipInputStream.read returns only the current entry's bytes
                                    // and signals the end of that entry, so this loop copies
                                    // exactly one file.
                                    int read = zipStream.read(buffer);
                                    if (read <= 0) {
                                        break;
                                    }
                                    outputStream.write(buffer, 0, read);
                                }
                            }
                            if (kind == 2) {
                                this.images.add(new ExportJob(entry.getName(), tempName, this));
                            }
                            if (kind == 1) {
                                this.fonts.add(new ResourceRef(entry.getName(), tempName, this));
                            }
                        }
                    } else if (kind == 3) {
                        StringBuilder sb = new StringBuilder();
                        // As used here, element 0 is the detected Charset or null, and element 1
                        // is text already taken from the entry; the rest of the entry is decoded
                        // with that charset and joined on before parsing.
                        Object[] detected = FileStore.readZipEntryText(zipStream);
                        Charset charset = (Charset) detected[0];
                        sb.append(detected[1]);
                        if (charset != null) {
                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                            byte[] buffer = new byte[1024];
                            while (true) {
                                int read = zipStream.read(buffer);
                                if (read <= 0) {
                                    break;
                                }
                                bytes.write(buffer, 0, read);
                            }
                            sb.append(new String(bytes.toByteArray(), charset));
                            parseKeyboardJson(sb.toString());
                        } else {
                            this.unsupportedFiles.add(new NamedRef(entry.getName(), this));
                        }
                    }
                    // CSV entries inside an archive are ignored
                }
            }
        } catch (Exception unused) {
        }
    }

    private static String getFileName(Uri uri) {
        String lastPathSegment = "";
        try {
            if (uri.getPath() == null || !uri.getPath().startsWith("file") || !uri.getPath().contains("/")) {
                if (!uri.toString().startsWith("file") || !uri.toString().contains("/")) {
                    Context appContext = KDHolder.getAppContext();
                    if (appContext != null) {
                        // A query with no rows or no DISPLAY_NAME column leaves the result as "".
                        // getString can return null, which loadSingleFile checks for.
                        Cursor query = appContext.getContentResolver().query(uri, null, null, null, null);
                        if (query != null) {
                            query.moveToFirst();
                            if (query.getCount() > 0) {
                                int columnIndex = query.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                                if (columnIndex > -1) {
                                    lastPathSegment = query.getString(columnIndex);
                                }
                            }
                            query.close();
                        }
                    } else {
                        // Without an app context the name is "", which callers treat as a name
                        // with no extension.
                        return "";
                    }
                } else {
                    lastPathSegment = uri.toString().substring(uri.toString().lastIndexOf("/") + 1);
                }
            } else {
                lastPathSegment = uri.getPath().substring(uri.getPath().lastIndexOf("/") + 1);
            }
        } catch (Exception unused) {
        }
        return lastPathSegment;
    }

    /**
     * The share directory is found by asking FileUtils for a file with a random name and taking
     * its canonical parent. A target passes only when its canonical path starts with that
     * directory plus a separator, so the directory itself and a sibling like "shares2" are both
     * rejected. Any IOException counts as outside.
     */
    private static boolean isInCacheDir(File file) {
        try {
            File base = FileUtils.getShareFile(AppId.generate().toString()).getCanonicalFile().getParentFile();
            return base != null && file.getCanonicalPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    // 1 = font, 2 = image, 3 = JSON, 4 = CSV, 0 = unsupported
    private static int fileKind(String str) {
        int i;
        // Uses the text after the last '.', upper-cased: "Photo.Jpeg" gives "JPEG", which maps to
        // 2, while a name with no dot gives "" and "theme.zip" gives "ZIP", both mapping to 0.
        String upperCase = str.lastIndexOf(46) == -1 ? "" : str.substring(str.lastIndexOf(46) + 1).toUpperCase();
        if (fontTypes.contains(upperCase)) {
            i = 1;
        } else {
            i = 2;
            if (!imageTypes.contains(upperCase)) {
                if (jsonTypes.contains(upperCase)) {
                    return 3;
                }
                if (csvTypes.contains(upperCase)) {
                    return 4;
                }
                return 0;
            }
        }
        return i;
    }

    /**
     * True unless an image job linked to a mode of an enabled design's layout is not exported;
     * with no such jobs the result is true. updateImages uses this to decide the partial-selection
     * case.
     */
    private boolean allDesignItemsLinked() {
        boolean z = true;
        for (KeyboardConfig keyboardConfig : this.designs) {
            if (keyboardConfig.isEnabled() && keyboardConfig.getLayout() != null) {
                Iterator it = keyboardConfig.getLayout().getModes().iterator();
                while (it.hasNext()) {
                    Member member = (Member) it.next();
                    for (ExportJob exportJob : this.images) {
                        if (exportJob.getItem() != null && exportJob.getItem().equals(member)) {
                            // The flag can only drop from true to false, so a single unexported
                            // linked image makes the whole result false.
                            z = (z && exportJob.isExported()) ? true : false;
                        }
                    }
                }
            }
        }
        return z;
    }

    /**
     * False as soon as one word list has no info or its mode is MODE_NONE; an empty list gives
     * true.
     */
    private boolean allWordListsValid() {
        for (LibraryItem libraryItem : this.wordLists) {
            if (libraryItem.getInfo() == null || libraryItem.getInfo().getMode() == WordList.MODE_NONE) {
                return false;
            }
        }
        return true;
    }

    public List getCodes() {
        return this.codes;
    }

    public boolean isSelected(String str) {
        return this.selectedNames.contains(str);
    }

    public List getDesigns() {
        return this.designs;
    }

    public List getFonts() {
        return this.fonts;
    }

    public boolean isModified() {
        return this.modified;
    }

    public List getImages() {
        return this.images;
    }

    /**
     * True when at least one enabled design reports any mode; every design is scanned even after a
     * match.
     */
    public boolean hasActiveDesign() {
        Iterator it = this.designs.iterator();
        boolean z = false;
        while (it.hasNext()) {
            KeyboardConfig keyboardConfig = (KeyboardConfig) it.next();
            if (keyboardConfig.isEnabled() && keyboardConfig.hasAnyMode()) {
                z = true;
            }
        }
        return z;
    }

    public List<ResourceReference> getStickerFolders() {
        return this.stickerFolders;
    }

    public boolean hasStickerFolders() {
        return this.stickerFoldersEnabled;
    }

    public List getStickers() {
        return this.stickers;
    }

    public List getUnsupportedFiles() {
        return this.unsupportedFiles;
    }

    public List getWordLists() {
        return this.wordLists;
    }

    /**
     * Selects by flag group: z covers designs, codes, fonts and images; z2 covers stickers; z3
     * covers word lists; z4 turns on every item in the chosen groups. Without z4, a design is
     * enabled only if its layout is among the visible designs, an image only if it has a custom
     * name found among those designs' file names, and a word list only if it has info and a mode
     * other than MODE_NONE.
     */
    public void applySelection(boolean z, boolean z2, boolean z3, boolean z4) {
        List visibleDesigns = KeyboardDatabase.getVisibleDesigns();
        // Designs, fonts and images depend on isPurchaseAllowed, codes and stickers on
        // isLicenseValid, and word lists on neither.
        if (z && Entitlements.isPurchaseAllowed()) {
            for (KeyboardConfig keyboardConfig : this.designs) {
                keyboardConfig.setEnabled(z4 || visibleDesigns.contains(keyboardConfig.getLayout()));
            }
        }
        if (z && Entitlements.isLicenseValid()) {
            Iterator it = this.codes.iterator();
            while (it.hasNext()) {
                ((ThemeEntry) it.next()).setSelected(true);
            }
        }
        if (z && Entitlements.isPurchaseAllowed()) {
            Iterator it2 = this.fonts.iterator();
            while (it2.hasNext()) {
                ((ResourceRef) it2.next()).setActive(true);
            }
        }
        if (z2 && Entitlements.isLicenseValid()) {
            Iterator it3 = this.stickers.iterator();
            while (it3.hasNext()) {
                ((Option) it3.next()).setSelected(true);
            }
        }
        // The file names of the visible designs are fetched before the image step, whatever the
        // value of z.
        List fileNames = KeyboardDatabase.getFileNames(visibleDesigns);
        if (z && Entitlements.isPurchaseAllowed()) {
            for (ExportJob exportJob : this.images) {
                exportJob.setExported(z4 || (exportJob.hasCustomName() && fileNames.contains(exportJob.getTitle())));
            }
        }
        if (z3) {
            for (LibraryItem libraryItem : this.wordLists) {
                // Unlike the other groups, word lists are also cleared here when they fail the
                // check, because the value is set rather than only turned on.
                libraryItem.setSelected(z4 || (libraryItem.getInfo() != null && libraryItem.getInfo().getMode() != WordList.MODE_NONE));
            }
        }
    }

    public String getDescription() {
        return this.description;
    }

    /**
     * Turns items on and never clears any; it applies the same three flag groups and the same
     * Entitlements checks as applySelection.
     */
    public void selectAll(boolean z, boolean z2, boolean z3) {
        if (z && Entitlements.isPurchaseAllowed()) {
            Iterator it = this.designs.iterator();
            while (it.hasNext()) {
                ((KeyboardConfig) it.next()).setEnabled(true);
            }
        }
        if (z && Entitlements.isLicenseValid()) {
            Iterator it2 = this.codes.iterator();
            while (it2.hasNext()) {
                ((ThemeEntry) it2.next()).setSelected(true);
            }
        }
        if (z && Entitlements.isPurchaseAllowed()) {
            Iterator it3 = this.fonts.iterator();
            while (it3.hasNext()) {
                ((ResourceRef) it3.next()).setActive(true);
            }
        }
        if (z2 && Entitlements.isLicenseValid()) {
            Iterator it4 = this.stickers.iterator();
            while (it4.hasNext()) {
                ((Option) it4.next()).setSelected(true);
            }
        }
        if (z && Entitlements.isPurchaseAllowed()) {
            Iterator it5 = this.images.iterator();
            while (it5.hasNext()) {
                ((ExportJob) it5.next()).setExported(true);
            }
        }
        if (z3) {
            Iterator it6 = this.wordLists.iterator();
            while (it6.hasNext()) {
                ((LibraryItem) it6.next()).setSelected(true);
            }
        }
    }

    public HashMap<Integer, String> getEmojiFavorites() {
        return this.emojiFavorites;
    }

    /**
     * Replaces references from str to str2 in each enabled design's layout and saves that layout
     * at once, so each design is stored separately, one after another.
     */
    public void applyTextToDesigns(String str, String str2) {
        for (KeyboardConfig keyboardConfig : this.designs) {
            if (keyboardConfig.isEnabled() && keyboardConfig.getLayout() != null) {
                keyboardConfig.getLayout().replaceReferences(str, str2);
                KeyboardDatabase.saveDesign(keyboardConfig.getLayout(), true, true);
            }
        }
    }

    public String getBaseName() {
        return this.baseName;
    }

    /**
     * Keeps the list free of duplicates, which isSelected relies on for a simple membership test.
     */
    public void addSelected(String str) {
        if (!this.selectedNames.contains(str)) {
            this.selectedNames.add(str);
        }
    }

    /**
     * Gives the short current date, a space, the base name or a default label when the base name
     * is empty, then ".zip"; for example, a base name of "Mine" gives "<date> Mine.zip".
     */
    public String getZipFileName() {
        StringBuilder sb = new StringBuilder();
        sb.append(FileUtils.currentDateShort());
        sb.append(" ");
        sb.append(this.baseName.isEmpty() ? "Keyboard Designer Data" : this.baseName);
        sb.append(".zip");
        return sb.toString();
    }

    /**
     * Appends without a duplicate check; isIgnored only tests membership, so repeats do not change
     * its answer.
     */
    public void addIgnored(String str) {
        this.ignoredNames.add(str);
    }

    public String getKeyboardName() {
        return this.keyboardName;
    }

    /**
     * loadZipFile calls this before reading each archive.
     */
    public void clearSelected() {
        this.selectedNames.clear();
    }

    public String getSourceFileName() {
        return this.sourceFileName;
    }

    public void setModified(boolean z) {
        this.modified = z;
    }

    /**
     * Joins the name, the author, the source file name (only when both name and author are empty)
     * and the formatted date with ", ". For example, name "Pastel", no author and a set date give
     * "Pastel, <date>".
     */
    public String buildSummary() {
        StringBuilder sb = new StringBuilder();
        String str = this.keyboardName;
        if (str != null && !str.isEmpty()) {
            sb.append(this.keyboardName);
        }
        if (this.keyboardAuthor != null && !this.keyboardAuthor.isEmpty()) {
            sb.append(sb.length() > 0 ? ", " : "");
            sb.append(this.keyboardAuthor);
        }
        String str2 = this.keyboardName;
        if ((str2 == null || str2.isEmpty()) && ((this.keyboardAuthor == null || this.keyboardAuthor.isEmpty()) && this.sourceFileName != null)) {
            sb.append(sb.length() > 0 ? ", " : "");
            sb.append(this.sourceFileName);
        }
        if (this.dateTime != null) {
            sb.append(sb.length() > 0 ? ", " : "");
            sb.append(FileUtils.formatDateLocale(this.dateTime, KDHolder.getAppContext()));
        }
        // The empty-bundle note is added after a space only when designs, images, fonts, stickers,
        // word lists and unsupported files are all empty; codes and sticker folders are not part
        // of this check.
        if (this.designs.size() + this.images.size() + this.fonts.size() + this.stickers.size() + this.wordLists.size() + this.unsupportedFiles.size() == 0) {
            sb.append(" ");
            sb.append(StringResources.getString2(ResourceIds2.emptyBundleNote));
        }
        return sb.toString();
    }

    public void setKeyboardAuthor(String str) {
        this.keyboardAuthor = str;
    }

    public int countCodes() {
        return this.codes.size();
    }

    public void setDescription(String str) {
        this.description = str;
    }

    public int countDesigns() {
        return this.designs.size();
    }

    public void setBaseName(String str) {
        this.baseName = str;
    }

    public int countFonts() {
        return this.fonts.size();
    }

    public void setKeyboardName(String str) {
        this.keyboardName = str;
    }

    public int countImages() {
        return this.images.size();
    }

    public void setStickerFoldersEnabled(boolean z) {
        this.stickerFoldersEnabled = z;
    }

    /**
     * An image whose mode is 2 counts as two slots and any other mode as one; for example, modes
     * 1, 2 and 0 give 4.
     */
    public int countImageSlots() {
        int i = 0;
        for (ExportJob exportJob : this.images) {
            i += exportJob.getMode() == 2 ? 2 : 1;
        }
        return i;
    }

    /**
     * Counts fonts that are both active and reported as existing; getFontsText shows this count
     * after the mode note.
     */
    public int countActiveFonts() {
        int i = 0;
        for (ResourceRef resourceRef : this.fonts) {
            if (resourceRef.isActive() && resourceRef.isExists()) {
                i++;
            }
        }
        return i;
    }

    /**
     * Counts exported jobs that report isImage; getImagesText shows this after its mode note.
     */
    public int countSelectedImageChecks() {
        int i = 0;
        for (ExportJob exportJob : this.images) {
            if (exportJob.isExported() && exportJob.isImage()) {
                i++;
            }
        }
        return i;
    }

    /**
     * Adds up the selected items across designs, codes, fonts, stickers, images and word lists,
     * one each; images count once here rather than by their mode weight, and sticker folders and
     * emoji favorites are not counted.
     */
    public int countSelectedItems() {
        Iterator it = this.designs.iterator();
        int i = 0;
        while (it.hasNext()) {
            if (((KeyboardConfig) it.next()).isEnabled()) {
                i++;
            }
        }
        Iterator it2 = this.codes.iterator();
        while (it2.hasNext()) {
            if (((ThemeEntry) it2.next()).isSelected()) {
                i++;
            }
        }
        Iterator it3 = this.fonts.iterator();
        while (it3.hasNext()) {
            if (((ResourceRef) it3.next()).isActive()) {
                i++;
            }
        }
        Iterator it4 = this.stickers.iterator();
        while (it4.hasNext()) {
            if (((Option) it4.next()).isSelected()) {
                i++;
            }
        }
        Iterator it5 = this.images.iterator();
        while (it5.hasNext()) {
            if (((ExportJob) it5.next()).isExported()) {
                i++;
            }
        }
        Iterator it6 = this.wordLists.iterator();
        while (it6.hasNext()) {
            if (((LibraryItem) it6.next()).isSelected()) {
                i++;
            }
        }
        return i;
    }

    public int countStickers() {
        return this.stickers.size();
    }

    public int countUnsupportedFiles() {
        return this.unsupportedFiles.size();
    }

    public int countWordLists() {
        return this.wordLists.size();
    }

    /**
     * Counts selected codes in the same way as countActiveCodes; getCodesText uses this one.
     */
    public int countEnabledCodes() {
        Iterator it = this.codes.iterator();
        int i = 0;
        while (it.hasNext()) {
            if (((ThemeEntry) it.next()).isSelected()) {
                i++;
            }
        }
        return i;
    }

    /**
     * Replaces all codes with entries built from the map's CodeBlock values (the keys are
     * ignored). Their order follows the map's iteration order, which a HashMap does not define.
     */
    public void setCodesFromMap(HashMap hashMap) {
        this.codes.clear();
        for (Map.Entry entry : (Set<Map.Entry>) hashMap.entrySet()) {
            this.codes.add(new ThemeEntry(((CodeBlock) entry.getValue()).toJson()));
        }
    }

    /**
     * Returns null when no enabled design has an identifier; otherwise it gives one entry per
     * enabled design, its identifier or "#" plus its position among all designs. For example,
     * [enabled without id, disabled, enabled with id X] gives ["#0", "X"].
     */
    public List getDesignNames() {
        if (hasNoCustomDesigns()) {
            return null;
        }
        ArrayList arrayList = new ArrayList();
        Iterator it = this.designs.iterator();
        int i = 0;
        while (it.hasNext()) {
            KeyboardConfig keyboardConfig = (KeyboardConfig) it.next();
            if (keyboardConfig.isEnabled()) {
                if (keyboardConfig.getIdentifier() != null) {
                    arrayList.add(keyboardConfig.getIdentifier().toString());
                } else {
                    arrayList.add("#" + i);
                }
            }
            // The position grows for disabled designs too, so "#n" always points at the design's
            // place in the full list.
            i++;
        }
        return arrayList;
    }

    public int countActiveCodes() {
        Iterator it = this.codes.iterator();
        int i = 0;
        while (it.hasNext()) {
            if (((ThemeEntry) it.next()).isSelected()) {
                i++;
            }
        }
        return i;
    }

    /**
     * Each element must be a String; a null list adds nothing.
     */
    public void addFonts(List list) {
        if (list != null) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                this.fonts.add(new ResourceRef((String) it.next(), this));
            }
        }
    }

    /**
     * Within one call, each file name creates one ExportJob the first time it appears, and later
     * designs using the same name are attached to existing jobs with that title. Mode jobs are
     * gathered separately and appended after all file jobs. For example, A with bg.png and B with
     * bg.png and key.png give bg.png (A, B), then key.png (B), then A's and B's mode jobs.
     */
    public void addImages(List list) {
        ArrayList arrayList = new ArrayList();
        ArrayList arrayList2 = new ArrayList();
        if (list != null) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                KeyboardDesign keyboardDesign = (KeyboardDesign) it.next();
                for (File file : (List<File>) keyboardDesign.getFiles()) {
                    String name = file.getName();
                    if (!name.isEmpty()) {
                        // Only names seen in this call are tracked, so a name already added by an
                        // earlier call gets a new job; the else branch, though, attaches to every
                        // job with that title, including older ones.
                        if (!arrayList2.contains(name)) {
                            this.images.add(new ExportJob(name, keyboardDesign, this));
                            arrayList2.add(name);
                        } else {
                            for (ExportJob exportJob : this.images) {
                                if (exportJob.getTitle().equals(name)) {
                                    exportJob.addLayout(keyboardDesign);
                                }
                            }
                        }
                    }
                }
                Iterator it2 = keyboardDesign.getModes().iterator();
                while (it2.hasNext()) {
                    arrayList.add(new ExportJob((Member) it2.next(), this));
                }
            }
        }
        this.images.addAll(arrayList);
    }

    public List<ThemeEntry> getEnabledCodes() {
        ArrayList arrayList = new ArrayList();
        for (ThemeEntry themeEntry : this.codes) {
            if (themeEntry.isSelected()) {
                arrayList.add(themeEntry);
            }
        }
        return arrayList;
    }

    /**
     * Adds only categories of type 0 that are neither in the deleted nor in the send area, then
     * sorts the whole list. Sticker folders are enabled only when z is true and the sticker list
     * is non-empty after adding.
     */
    public void addStickers(List list, boolean z) {
        if (list != null) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                Category category = (Category) it.next();
                if (category.getType() == 0 && !category.isInDeleted() && !category.isInSend()) {
                    this.stickers.add(new Option(category.getTitle(), category, category.getOrder()));
                }
            }
        }
        sortStickers();
        this.stickerFoldersEnabled = !this.stickers.isEmpty() && z;
    }

    public List<KeyboardConfig> getSelectedDesigns() {
        ArrayList arrayList = new ArrayList();
        for (KeyboardConfig keyboardConfig : this.designs) {
            if (keyboardConfig.isEnabled()) {
                arrayList.add(keyboardConfig);
            }
        }
        return arrayList;
    }

    public void addWordLists(List list) {
        if (list != null) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                this.wordLists.add(new LibraryItem((WordList) it.next(), this));
            }
        }
    }

    /**
     * Keeps active fonts that have a backing file; getFile can be null for fonts that were never
     * copied or resolved.
     */
    public List<ResourceRef> getUsableFonts() {
        ArrayList arrayList = new ArrayList();
        for (ResourceRef resourceRef : this.fonts) {
            if (resourceRef.isActive() && resourceRef.getFile() != null) {
                arrayList.add(resourceRef);
            }
        }
        return arrayList;
    }

    /**
     * The index must not be negative: any index at or past the end returns 0, but a negative one
     * passes the size check and fails in get. cycleMode on the chosen image gives the result.
     */
    public int getImageWeight(int i) {
        if (this.images.size() > i) {
            return ((ExportJob) this.images.get(i)).cycleMode();
        }
        return 0;
    }

    public List<ExportJob> getSelectedImages() {
        ArrayList arrayList = new ArrayList();
        for (ExportJob exportJob : this.images) {
            if (exportJob.isExported()) {
                arrayList.add(exportJob);
            }
        }
        return arrayList;
    }

    /**
     * All-or-nothing toggle: with no codes selected, every code is selected; otherwise every code
     * is cleared. For example, 2 of 5 selected leads to 0 of 5.
     */
    public void toggleCodes() {
        boolean z = countActiveCodes() == 0;
        Iterator it = this.codes.iterator();
        while (it.hasNext()) {
            ((ThemeEntry) it.next()).setSelected(z);
        }
    }

    public List<Option> getSelectedStickers() {
        ArrayList arrayList = new ArrayList();
        Iterator it = this.stickers.iterator();
        while (it.hasNext()) {
            Option wordListCategory = (Option) it.next();
            if (wordListCategory.isSelected()) {
                arrayList.add(wordListCategory);
            }
        }
        return arrayList;
    }

    /**
     * Same rule as toggleCodes, decided by how many fonts are active.
     */
    public void toggleFonts() {
        boolean z = countSelectedFonts() == 0;
        Iterator it = this.fonts.iterator();
        while (it.hasNext()) {
            ((ResourceRef) it.next()).setActive(z);
        }
    }

    public List<LibraryItem> getSelectedWordLists() {
        ArrayList arrayList = new ArrayList();
        for (LibraryItem libraryItem : this.wordLists) {
            if (libraryItem.isSelected()) {
                arrayList.add(libraryItem);
            }
        }
        return arrayList;
    }

    /**
     * Moves images through three states. With none exported, all become exported. With all
     * exported, those matching the selected designs or enabled for any design stay. With some
     * exported, only those matching the selected designs stay, and only if every linked mode image
     * was exported; otherwise all are cleared.
     */
    public void updateImages() {
        List selectedDesigns = getSelectedDesigns();
        // Both counts are taken before the loop, because setExported below changes them; with no
        // images, both flags are true but nothing changes.
        boolean z = countSelectedImages() == 0;
        boolean z2 = countSelectedImages() == countImages();
        boolean allDesignItemsLinked = allDesignItemsLinked();
        for (ExportJob exportJob : this.images) {
            boolean matchesLayouts = exportJob.matchesLayouts(selectedDesigns);
            exportJob.setExported((!z && !z2 && matchesLayouts && allDesignItemsLinked) || (z2 && (matchesLayouts || exportJob.isEnabledFor(this.designs))) || z);
        }
    }

    public int countSelectedDesigns() {
        Iterator it = this.designs.iterator();
        int i = 0;
        while (it.hasNext()) {
            if (((KeyboardConfig) it.next()).isEnabled()) {
                i++;
            }
        }
        return i;
    }

    /**
     * None enabled leads to all enabled; all enabled leads to only the visible designs; a partial
     * selection leads to none. For example, 1 of 3 enabled turns all three off.
     */
    public void updateDesigns() {
        List visibleDesigns = KeyboardDatabase.getVisibleDesigns();
        boolean z = countSelectedDesigns() == 0;
        boolean z2 = countSelectedDesigns() == this.designs.size();
        for (KeyboardConfig keyboardConfig : this.designs) {
            keyboardConfig.setEnabled(z || (z2 && visibleDesigns.contains(keyboardConfig.getLayout())));
        }
    }

    public List getDesignKeyboards() {
        ArrayList arrayList = new ArrayList();
        Iterator it = this.designs.iterator();
        while (it.hasNext()) {
            KeyboardConfig keyboardConfig = (KeyboardConfig) it.next();
            if (keyboardConfig.isEnabled()) {
                arrayList.add(keyboardConfig.getLayout());
            }
        }
        return arrayList;
    }

    /**
     * Same all-or-nothing rule as toggleCodes, applied to stickers.
     */
    public void toggleStickers() {
        boolean z = countSelectedStickers() == 0;
        Iterator it = this.stickers.iterator();
        while (it.hasNext()) {
            ((Option) it.next()).setSelected(z);
        }
    }

    public int countSelectedFonts() {
        int i = 0;
        for (ResourceRef resourceRef : this.fonts) {
            if (resourceRef.isActive()) {
                i++;
            }
        }
        return i;
    }

    /**
     * None selected leads to all selected. All selected leads to the lists with info and a mode
     * other than MODE_NONE, but only while some list is invalid; when every list is valid, all are
     * cleared. A partial selection also clears all.
     */
    public void updateWordLists() {
        int selectedCount = getSelectedWordListTotals()[0];
        boolean z = selectedCount == 0;
        boolean z2 = selectedCount == this.wordLists.size();
        boolean allWordListsValid = allWordListsValid();
        for (LibraryItem libraryItem : this.wordLists) {
            libraryItem.setSelected(z || (z2 && libraryItem.getInfo() != null && libraryItem.getInfo().getMode() != WordList.MODE_NONE && !allWordListsValid));
        }
    }

    public int countSelectedImages() {
        int i = 0;
        for (ExportJob exportJob : this.images) {
            if (exportJob.isExported()) {
                i++;
            }
        }
        return i;
    }

    /**
     * Same mode-2 weighting as countImageSlots, applied to exported images only.
     */
    public int countSelectedImageWeight() {
        int i = 0;
        for (ExportJob exportJob : this.images) {
            if (exportJob.isExported()) {
                i += exportJob.getMode() == 2 ? 2 : 1;
            }
        }
        return i;
    }

    public int countSelectedStickers() {
        int i = 0;
        for (Option wordListCategory : this.stickers) {
            if (wordListCategory.isSelected()) {
                i++;
            }
        }
        return i;
    }

    /**
     * Returns {number of selected lists, sum of their totals}; for example, two selected lists
     * with 120 and 30 words give {2, 150}.
     */
    public int[] getSelectedWordListTotals() {
        Iterator it = this.wordLists.iterator();
        int i = 0;
        int i2 = 0;
        while (it.hasNext()) {
            LibraryItem libraryItem = (LibraryItem) it.next();
            if (libraryItem.isSelected()) {
                i++;
                i2 += libraryItem.getTotal();
            }
        }
        return new int[]{i, i2};
    }

    /**
     * Links each selected item to stored word lists whose list id equals the item's index; if ids
     * repeat, one item can add several lists.
     */
    public List getSelectedWordListSources() {
        ArrayList arrayList = new ArrayList();
        for (LibraryItem libraryItem : this.wordLists) {
            if (libraryItem.isSelected()) {
                for (WordList wordList : (List<WordList>) KeyboardDatabase.getWordLists()) {
                    if (libraryItem.getIndex() == wordList.getListId()) {
                        arrayList.add(wordList);
                    }
                }
            }
        }
        return arrayList;
    }

    /**
     * This and the other text methods format "selected / total" into their resource string.
     */
    public String getStickersText() {
        return StringResources.formatResource(ResourceIds2.stickersLabel, countSelectedStickers() + " / " + countStickers());
    }

    public String getCodesText() {
        return StringResources.formatResource(ResourceIds2.codesLabel, countEnabledCodes() + " / " + countCodes());
    }

    public String getUnsupportedText() {
        return StringResources.getStringWithInt(ResourceIds2.unsupportedFilesLabel, this.unsupportedFiles.size());
    }

    public String getDateTime() {
        return this.dateTime;
    }

    public String getWordListText() {
        int[] selectedWordListTotals = getSelectedWordListTotals();
        return StringResources.formatResource(ResourceIds2.wordListsLabel, selectedWordListTotals[0] + " / " + countWordLists(), "" + selectedWordListTotals[1]);
    }

    public String getDesignsText() {
        return StringResources.formatResource(ResourceIds2.designsLabel, countSelectedDesigns() + " / " + countDesigns());
    }

    public String getWarning() {
        return this.warning;
    }

    /**
     * Shows the selected-font count, then "/ total", then, when any active font exists, a note
     * chosen by DesignDialogs.hasItemsInPrimaryMode followed by that count.
     */
    public String getFontsText() {
        StringBuilder sb = new StringBuilder();
        sb.append(StringResources.getStringWithInt(ResourceIds2.fontsLabel, countSelectedFonts()));
        sb.append(" / ");
        sb.append(countFonts());
        int countActiveFonts = countActiveFonts();
        if (countActiveFonts > 0) {
            sb.append(DesignDialogs.hasItemsInPrimaryMode() ? ", " + StringResources.getString2(ResourceIds2.primaryModeNote) : ", " + StringResources.getString2(ResourceIds2.otherModeNote));
            sb.append(": ");
            sb.append(countActiveFonts);
        }
        return sb.toString();
    }

    public boolean hasCustomFonts() {
        return false;
    }

    /**
     * Counts here are weighted by mode. z picks the other-mode note instead of the primary-mode
     * note, and the note with the checked-image count appears only when that count is above zero.
     */
    public String getImagesText(boolean z) {
        StringBuilder sb = new StringBuilder();
        sb.append(StringResources.getStringWithInt(ResourceIds2.imagesLabel, countSelectedImageWeight()));
        sb.append(" / ");
        sb.append(countImageSlots());
        int countSelectedImageChecks = countSelectedImageChecks();
        if (countSelectedImageChecks > 0) {
            if (z) {
                sb.append(", ");
                sb.append(StringResources.getString2(ResourceIds2.otherModeNote));
                sb.append(": ");
                sb.append(countSelectedImageChecks);
            } else {
                sb.append(", ");
                sb.append(StringResources.getString2(ResourceIds2.primaryModeNote));
                sb.append(": ");
                sb.append(countSelectedImageChecks);
            }
        }
        return sb.toString();
    }

    public boolean allowsTextEdit() {
        return false;
    }

    public JSONObject getRawJson() {
        return this.rawJson;
    }

    /**
     * True when any enabled design reports isSupported; the scan stops at the first match.
     */
    public boolean hasSpecialDesign() {
        Iterator it = this.designs.iterator();
        while (it.hasNext()) {
            KeyboardConfig keyboardConfig = (KeyboardConfig) it.next();
            if (keyboardConfig.isEnabled() && keyboardConfig.isSupported()) {
                return true;
            }
        }
        return false;
    }

    public String getKeyboardAuthor() {
        return this.keyboardAuthor;
    }

    public boolean isIgnored(String str) {
        return this.ignoredNames.contains(str);
    }
}
