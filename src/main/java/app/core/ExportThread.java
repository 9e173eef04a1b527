/*
 * Builds one zip archive in the shares folder from the selected parts of a keyboard bundle and
 * offers it through the system share chooser. run goes through the sections in a fixed order:
 * designs, code blocks, fonts, stickers, images, word lists, then emoji favorites. Each section is
 * skipped when its selection count is zero, and some also need an entitlement check. Each writes
 * one or more zip entries and posts progress to its own dialog. The static cancel flag in
 * ExportUtils is reset at the start and read during the font and image loops, and ExportStarter is
 * posted to the UI thread at the end to dismiss the dialogs.
 */
package app.core;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import de.renrivia.keyboarddesigner.Controls.DesignDialogs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import app.keyboard.Category;
import app.keyboard.ExportJob;
import app.keyboard.KeyboardBundle;
import app.keyboard.Option;
import app.keyboard.ResourceRef;
import app.keyboard.ThemeEntry;
import app.res.ResourceIds2;

/**
 * A thread to export requested keyboard data to files.
 */
class ExportThread extends Thread {
    /**
     * Source of every selection count and list that run reads; run calls clearSelected on it
     * before reading any of them.
     */
    final KeyboardBundle bundle;
    /**
     * Adds the emoji favorites entry when true, and is also passed as the last argument of the
     * design export call.
     */
    final boolean includeEmojiFavorites;
    /**
     * A thread to export requested keyboard data to files.
     * @param bundle A bundle of keyboard data to export to file.
     * @param includeEmojiFavorites Whether emoji favorites should be included in the export.
     */
    ExportThread(KeyboardBundle bundle, boolean includeEmojiFavorites) {
        this.bundle = bundle;
        this.includeEmojiFavorites = includeEmojiFavorites;
    }

    /**
     * Hides progress dialogs.
     */
    private static void hideProgress() {
        // Passes true to dismissAll, the same argument ExportStarter uses.
        DesignDialogs.dismissAll(true);
    }

    /**
     * Runs the process.
     */
    @Override
    public void run() {
        try {
            // The flag is static in ExportUtils, so a cancel left from an earlier operation would
            // otherwise stop this export at its first font or image.
            ExportUtils.setCancelled(false);
            // Runs before getShareFile so the new zip is created after the cache is cleared.
            FileUtils.clearSharesCache();
            bundle.clearSelected();
            // Slashes are removed so the name stays a single path segment; for example "a/b.zip"
            // becomes "ab.zip".
            String zipFileName = bundle.getZipFileName().replace("/", "");
            String zipLabel = zipFileName;
            // The placeholder takes the first design keyboard's name only when purchases are
            // allowed and at least one exists; otherwise the fixed label is used. For example,
            // "{ElementName}.zip" with a first design named Qwerty gives "Qwerty.zip".
            if (zipFileName.contains("{ElementName}")) {
                if (Entitlements.isPurchaseAllowed() && !bundle.getDesignKeyboards().isEmpty()) {
                    zipLabel = zipFileName.replace("{ElementName}", ((app.keyboard.KeyboardDesign) bundle.getDesignKeyboards().get(0)).getName());
                }
                else {
                    zipLabel = zipFileName.replace("{ElementName}", "Keyboard Designer Data");
                }
            }
            File file = FileUtils.getShareFile(zipLabel);
            FileOutputStream dest = new FileOutputStream(file);
            // Closing out also closes the buffered and file streams beneath it, so the finally
            // block below releases the file.
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
            try {

            // Export keyboards to a json file
            if (bundle.countSelectedDesigns() > 0 && Entitlements.isPurchaseAllowed()) {
                DesignDialogs.postNumberProgress(true, 0);
                String fileName = FileUtils.currentDateShort() + " Keyboard Data.json";
                // The second list is empty, so this entry holds keyboard designs and no word
                // lists; word lists get their own entry further down.
                FileUtils.addTextToZip(KeyboardDatabase.exportDesigns(bundle.getDesignKeyboards(), new ArrayList<>(), bundle.getKeyboardAuthor(),
                        bundle.getKeyboardName(), bundle.getDescription(), 4, includeEmojiFavorites).toString(), fileName, out);
                DesignDialogs.postNumberProgress(false, 100);
            }
            // Export Code Blocks to json file
            int count = bundle.countEnabledCodes();
            // A float counter makes f / count a floating-point division; with ints, every step
            // before the last would round down to 0. For example, the 2nd of 4 codes gives
            // (2/4)*100 = 50.
            float f = 0;
            // Unlike the designs section, this one depends on isLicenseValid rather than
            // isPurchaseAllowed.
            if (bundle.countEnabledCodes() > 0 && Entitlements.isLicenseValid()) {
                DesignDialogs.postKeyboardProgress(true, 0);
                JSONArray jsonArray = new JSONArray();
                // The array is put into the object before the loop fills it; the object holds that
                // same array, so entries added later still appear when toString runs.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("App Name", "Keyboard Designer");
                jsonObject.put("App Website", "www.sample-site.example");
                jsonObject.put("Export Version", 1.0);
                // Locale.US keeps the digits and separators of the timestamp the same on every
                // device locale.
                jsonObject.put("DateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                jsonObject.put("Codes", jsonArray);
                for (ThemeEntry record : (List<ThemeEntry>) bundle.getEnabledCodes()) {
                    jsonArray.put(record.getJson());
                    f++;
                    DesignDialogs.postKeyboardProgress(true, (int)((f / count) * 100));
                }
                String fileName = FileUtils.currentDateShort() + " Code Block Data.json";
                FileUtils.addTextToZip(jsonObject.toString(), fileName, out);
                DesignDialogs.postKeyboardProgress(false, 100);
            }
            // Export selected Fonts
            if (bundle.countSelectedFonts() > 0 && Entitlements.isPurchaseAllowed()) {
                DesignDialogs.postReturnProgress(true, 0);
                // Entries without a file are skipped but still counted, so progress reaches 100
                // based on the list size, not on the selected count.
                List<ResourceRef> files = bundle.getUsableFonts();
                float currentProgress = 0;
                for (ResourceRef file2 : files) {
                    if (file2.getFile() != null) {
                        FileUtils.addFileToZip(file2.getFile(), out);
                    }
                    currentProgress++;
                    // For example, with 3 fonts the first step posts 33, the second 66 and the
                    // third 100.
                    DesignDialogs.postReturnProgress(true, (int)(100 * (currentProgress / files.size())));
                    // Cancel is checked after each font. Returning leaves the zip unshared, and
                    // skips the dialog cleanup at the end of run.
                    if (ExportUtils.isCancelled()) return;
                }
                DesignDialogs.postReturnProgress(false, 100);
            }
            // Export Stickers to json file
            count = bundle.countSelectedStickers();
            if (count > 0 && Entitlements.isLicenseValid()) {
                // count now holds the sticker count, replacing the code count it held before.
                DesignDialogs.postSpaceProgress(true, 0);
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("App Name", "Keyboard Designer");
                jsonObject.put("App Website", "www.sample-site.example");
                jsonObject.put("Export Version", 1.0);
                jsonObject.put("DateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                jsonObject.put("Stickures", jsonArray);
                // Reset because f still holds the number of code blocks from the earlier section.
                f = 0;
                for (Option record : (List<Option>) bundle.getSelectedStickers()) {
                    // The same folder flag tells each sticker's JSON whether to include folder
                    // data.
                    jsonArray.put(record.getType().getData().toJson(bundle.hasStickerFolders()));
                    f++;
                    DesignDialogs.postSpaceProgress(true, (int)(100 * (f / count)));
                }
                if (bundle.hasStickerFolders()) {
                    JSONArray jsonArray2 = new JSONArray();
                    // Every category of type 1 in the database is written, not only the folders of
                    // the selected stickers.
                    for (Category group : KeyboardDatabase.getAllEntries()) {
                        if (group.getType() == 1) {
                            JSONObject jsonObject2 = new JSONObject();
                            jsonObject2.put("ID", group.getKey());
                            jsonObject2.put("Name", group.getTitle());
                            // Categories with no parent leave out the PaFo key.
                            if (group.getParent() != null) {
                                jsonObject2.put("PaFo", group.getParent().getKey());
                            }
                            jsonArray2.put(jsonObject2);
                        }
                    }
                    jsonObject.put("StickureFolders", jsonArray2);
                }
                String fileName = FileUtils.currentDateShort() + " Stickure Data.json";
                FileUtils.addTextToZip(jsonObject.toString(), fileName, out);
                DesignDialogs.postSpaceProgress(false, 100);
            }
            // Export Symbols
            if (bundle.countSelectedImages() > 0) {
                DesignDialogs.postSymbolProgress(true, 0);
                // One 2048-byte buffer is reused for every image file copied below.
                byte[] data = new byte[2048];
                // Absolute paths already written, so a file returned by more than one job, or
                // twice by one job, is added only once.
                List<String> paths = new ArrayList<>();
                List<ExportJob> pairs = bundle.getSelectedImages();
                int total = pairs.size();
                float processed = 0;
                for (ExportJob pair : pairs) {
                    for (File file1 : pair.export()) {
                        if (file1 != null) {
                            String unmodifiedFilesDir = file1.getAbsolutePath();
                            if (paths.contains(unmodifiedFilesDir)) continue;
                            paths.add(unmodifiedFilesDir);
                            FileInputStream fi = new FileInputStream(unmodifiedFilesDir);
                            BufferedInputStream origin = new BufferedInputStream(fi, 2048);
                            try {
                            // The entry name is the part after the last slash, so a file at
                            // /x/img/star.png is stored as star.png. putNextEntry closes any entry
                            // still open, so no closeEntry call is needed between files.
                            ZipEntry entry = new ZipEntry(unmodifiedFilesDir.substring(unmodifiedFilesDir.lastIndexOf("/") + 1));
                            out.putNextEntry(entry);
                            int count1;
                            while((count1 = origin.read(data, 0, 2048)) != -1) {
                                out.write(data, 0, count1);
                            }
                            } finally {
                                // Closes each input file even when writing to the zip throws.
                                origin.close();
                            }
                        }
                    }
                    processed++;
                    // Progress counts jobs, not files, so a job that yields several files moves
                    // the bar by a single step.
                    DesignDialogs.postSymbolProgress(true, (int)(100 * (processed / total)));
                    if (ExportUtils.isCancelled()) return;
                }
                DesignDialogs.postSymbolProgress(false, 100);
            }
            // Export word lists
            if (bundle.getSelectedWordListTotals()[0] > 0) {
                // Index 0 of the totals array is the only value checked here.
                DesignDialogs.postShiftProgress(true, 0);
                String fileName = FileUtils.currentDateShort() + " Word List Data.json";
                // Designs are empty and the favorites flag is false, so this entry holds only the
                // selected word-list sources.
                FileUtils.addTextToZip(KeyboardDatabase.exportDesigns(new ArrayList<>(), bundle.getSelectedWordListSources(), bundle.getKeyboardAuthor(),
                        bundle.getKeyboardName(), bundle.getDescription(), 4, false).toString(), fileName, out);
                DesignDialogs.postShiftProgress(false, 100);
            }
            // Export Emoji favorites
            if (this.includeEmojiFavorites) {
                // Reuses the word-list progress dialog.
                DesignDialogs.postShiftProgress(true, 0);
                String fileName = FileUtils.currentDateShort() + " Emoji Favorites.json";
                // Both lists are empty and the last argument is true, so this entry is built from
                // the favorites alone.
                FileUtils.addTextToZip(KeyboardDatabase.exportDesigns(new ArrayList<>(), new ArrayList<>(), bundle.getKeyboardAuthor(),
                        bundle.getKeyboardName(), bundle.getDescription(), 4, true).toString(), fileName, out);
                DesignDialogs.postShiftProgress(false, 100);
            }

            // finish writes the zip's central directory; without it the shared file would not be a
            // readable archive.
            out.finish();
            out.close();
            } finally {
                // Runs on every exit from the try, including a return on cancel and an exception
                // from any section.
                out.close();
            }

            // Sharing is skipped when there is no activity or the user cancelled after the last
            // check.
            if (DesignerApp.getMainActivity() != null && !ExportUtils.isCancelled()) {
                // The provider authority is the app's package name followed by ".fileprovider".
                Uri fileUri = FileProvider.getUriForFile(DesignerApp.getMainActivity(), String.format("%s.fileprovider", DesignerApp.getMainActivity().getPackageName()), file);
                if (fileUri != null) {
                    // Show the share chooser for the zip file
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    // Lets the receiving app read the content URI without broader file access.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.setDataAndType(fileUri, DesignerApp.getMainActivity().getContentResolver().getType(fileUri));
                    shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                    DesignerApp.getMainActivity().startActivity(Intent.createChooser(shareIntent, StringResources.getString2(ResourceIds2.shareChooserTitle)));
                    // After the chooser starts, a pending restart ends the process.
                    if (DesignerApp.getMainActivity() != null && DesignerApp.getMainActivity().isRestartPending()) {
                        System.exit(0);
                    }
                }
            }
        } catch (Exception e) {
            // Also catches failures from creating the file and opening the stream, before any
            // section runs.
            KeyboardDatabase.handleError(e);
        }

        // Runs after success or an exception that handleError does not rethrow, but not after a
        // return on cancel.
        if (DesignerApp.getMainActivity() != null) {
            // The dialogs are dismissed on the UI thread, since Android views may only be changed
            // there.
            DesignerApp.getMainActivity().runOnUiThread(new ExportStarter());
        }
    }
}
