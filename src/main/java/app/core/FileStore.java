/*
 * Reads and writes the app's data under the files directory: one folder per stickure in Stickures
 * holding Name.txt, Position.txt, Parent.txt, Stickure.json and Preview.png, one JSON file per
 * code block plus SavedVariables.json in CodeBlocks, and per-id folders in Archive with tag files,
 * meta.csv and source JSON files. Every method is static and takes its Context from KDHolder, so
 * calls made before a context is available mostly return false, null or an empty value. The
 * Stickures and CodeBlocks paths sit in static fields that whichever method runs first fills and
 * later calls reuse. Tag indexes passed in are zero-based but become one-based file names, and
 * stickure positions use 999999 as the unset value that nextPosition and saveStickure work with.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;

import app.keyboard.Category;
import app.keyboard.KeyboardKey;
import app.keyboard.KeyboardPage2;
import app.res.ResourceIds2;
import app.script.CodeBlock;

import de.renrivia.keyboarddesigner.KDHolder;
import de.renrivia.keyboarddesigner.Controls.KeyColorPicker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

/**
 * Static helpers that read, write and delete the app's files: stickures, code blocks,
 * saved variables, archive data, images, fonts, settings and log entries.
 */
public abstract class FileStore {
	/**
	 * Stickures folder path, set lazily by the first stickure method that finds it null and shared
	 * by the rest; most callers create the folder when missing, while loadStickureJson, the
	 * preview methods and deleteStickure return instead.
	 */
	private static File stickuresDir = null;
	/**
	 * CodeBlocks folder path, filled lazily like stickuresDir; it also holds SavedVariables.json,
	 * which loadCodeBlocks skips by name.
	 */
	private static File codeBlocksDir = null;
	/**
	 * Picker refreshed by deleteImage after an image is removed; while it is null that refresh is
	 * skipped.
	 */
	private static KeyColorPicker controller = null;


	/**
	 * True only when both the Archive/<id> folder under the files directory and its tag1.json
	 * exist; without a context the folder check fails and the result is false.
	 */
	public static boolean archiveExists(String id)
	{
		Context ctx = KDHolder.getAppContext();
		File directory = null;

		if (ctx != null && ctx.getFilesDir() != null)
			directory = new File(ctx.getFilesDir() + "/Archive", id);

		File tag1Json = FileUtils.getFile("Archive/" + id + "/", "tag1.json");
		return directory != null && directory.exists() && tag1Json != null && tag1Json.exists();
	}

	/**
	 * Same check as archiveExists, but for meta.csv and with the context passed in by the caller
	 * instead of taken from KDHolder.
	 */
	public static boolean hasArchiveMeta(String id, Context ctx)
	{
		File directory = null;
		if (ctx != null && ctx.getFilesDir() != null)
			directory = new File(ctx.getFilesDir() + "/Archive", id);
		File meta = FileUtils.getFile("Archive/" + id + "/", "meta.csv");
		return directory != null && directory.exists() && meta != null && meta.exists();
	}

	/**
	 * False without a context, a block, an existing CodeBlocks folder or a file name;
	 * codeBlocksDir is set only by the code block and saved variable load and save methods, so
	 * before any of them ran the result is false.
	 */
	public static boolean codeBlockExists(CodeBlock codeBlock)
	{
		Context ctx = KDHolder.getAppContext();

		if (ctx == null || codeBlock == null || codeBlocksDir == null || !codeBlocksDir.exists() || codeBlock.getFileName().isEmpty())
			return false;

		File aFile = new File(codeBlocksDir, codeBlock.getFileName());
		return aFile.exists();
	}

	/**
	 * Resolves fn relative to the files directory, so a path like Archive/a/b.json names a file
	 * two folders down.
	 */
	private static boolean fileExists(String fn, Context ctx)
	{
		return ctx != null && (new File(ctx.getFilesDir(), fn)).exists();
	}

	public static void loadCodeBlocks(HashMap codeBlocks)
	{
		// loads code blocks and puts them into the target HashMap
		Context ctx = KDHolder.getAppContext();

		if (ctx != null)
		{
			if (codeBlocksDir == null)
				codeBlocksDir = new File(ctx.getFilesDir(), "CodeBlocks");

			// The folder is created on first use; if that fails nothing is loaded and the map
			// stays as it was.
			if (!codeBlocksDir.exists())
				if (!codeBlocksDir.mkdir())
					return;

			File[] files = codeBlocksDir.listFiles();

			// listFiles gives null on an I/O error, in which case the map is left unchanged.
			if (files == null)
				return;

			for (File f : files)
			{
				// Every regular file except SavedVariables.json is parsed as a code block and
				// subfolders are ignored; the key is the block id as text, so two files with the
				// same id leave only the one read last, in listFiles order.
				if (f.isFile() && !f.getName().equals("SavedVariables.json"))
				{
					String json = FileUtils.readUtf16Text(f, false);
					CodeBlock block = CodeBlock.fromJson(json);
					codeBlocks.put(block.getBlockId().toString(), block);
				}
			}
		}
	}

	public static void loadStickures(List categories)
	{
		// loads stickures and puts them into the target List
		Context ctx = KDHolder.getAppContext();

		if (ctx != null)
		{
			if (stickuresDir == null)
				stickuresDir = new File(ctx.getFilesDir(), "Stickures");

			if (!stickuresDir.exists())
				if (!stickuresDir.mkdir())
					return;

			File[] files = stickuresDir.listFiles();

			if (files == null)
				return;

			for (File f : files)
			{
				// Only subfolders count as stickures; loose files in Stickures are skipped.
				if (!f.isFile())
				{
					//	the id. The directory name is the id
					String id = f.getName();
					//	get the order
					File ord = new File(f, "Position.txt");		//	position or order
					String order = "";

					if (ord.exists())
						order = FileUtils.readUtf16Text(ord, false);

					// Without Position.txt, or with an empty one, the position stays 999999, the
					// unset value that saveStickure later replaces; a file holding 4 gives
					// position 4.
					int pos = 999999;

					if (!order.isEmpty())
						pos = Integer.parseInt(order);

					//	then the parent id
					File par = new File(f, "Parent.txt");
					String parentId;

					// Without Parent.txt the stickure is placed under the root stickures category.
					if (par.exists())
						parentId = FileUtils.readUtf16Text(par, false);
					else
						parentId = Category.getStickuresCategory().getKey();

					File json = new File(f, "Stickure.json");
					// The type passed to Category is 0 when the folder holds Stickure.json and 1
					// when it does not, as for a stickure made by createStickure before any page
					// was saved.
					boolean encrypted = json.exists();

					//	get the title
					File tit = new File(f, "Name.txt");
					String title;

					if (tit.exists())
						title = FileUtils.readUtf16Text(tit, false);
					else
						title = StringResources.getString2(ResourceIds2.untitledStickure);

					Category cat = new Category(id, title, encrypted ? 0 : 1, parentId, pos);
					categories.add(cat);

				}
			}
		}
	}

	/**
	 * Reads Archive/<id>/<source>.json; null when getFile gives null or the text is not valid
	 * JSON, unlike loadArchiveTag, which falls back to an empty object.
	 */
	public static JSONObject loadArchiveJson(String id, String source)
	{
		try
		{
			File f = FileUtils.getFile("Archive/" + id + "/", source + ".json");

			if (f != null)
				return new JSONObject(FileUtils.readFileText(f));
			else
				return null;
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	/**
	 * The text of Archive/<id>/meta.csv as readFileText returns it; hasArchiveMeta tells whether
	 * the file exists.
	 */
	public static String loadArchiveMeta(String id)
	{
		return FileUtils.readFileText(FileUtils.getFile("Archive/" + id + "/", "meta.csv"));
	}

	/**
	 * The tag index is zero-based while the files are one-based: tag 0 reads tag1.json and tag 2
	 * reads tag3.json. A missing file and bad JSON both give an empty object.
	 */
	public static JSONObject loadArchiveTag(String id, int tag)
	{
		try
		{
			File f = FileUtils.getFile("Archive/" + id + "/", "tag" + (tag + 1) + ".json");

			if (f != null)
				return new JSONObject(FileUtils.readFileText(f));
			else
				return new JSONObject();
		}
		catch (Exception ex)
		{
			return new JSONObject();
		}
	}


	/**
	 * Each line of AppFiles.csv is key|value. The pipe is escaped because split takes a regular
	 * expression; lines that do not split into exactly two parts, such as a|b|c or a blank line,
	 * are skipped, and on any exception the pairs collected so far are returned.
	 */
	public static ArrayList loadAppList()
	{
		ArrayList<KeyValuePair> ret = new ArrayList<>();
		try
		{
			File f = FileUtils.getFile("AppFiles", "AppFiles.csv");
			String content = FileUtils.readFileText(f);
			if (!content.isEmpty())
			{
				String[] lines = content.split("\n");
				for (String line : lines)
				{
					String[] vals = line.split("\\|");
					if (vals.length == 2)
						ret.add(new KeyValuePair(vals[0], vals[1]));
				}
			}
		}
		catch (Exception e)
		{
		}
		return ret;
	}

	/**
	 * Returns the stored variables, an empty object when SavedVariables.json does not exist yet,
	 * and null when the folder cannot be made or the text is not valid JSON.
	 */
	public static JSONObject loadSavedVariables()
	{
		Context ctx = KDHolder.getAppContext();

		if (codeBlocksDir == null)
			codeBlocksDir = new File(ctx.getFilesDir(), "CodeBlocks");

		if (!codeBlocksDir.exists())
			if (!codeBlocksDir.mkdir())
				return null;

		try
		{
			File aFile = new File(codeBlocksDir, "SavedVariables.json");

			if (aFile.exists())
				return new JSONObject(FileUtils.readUtf16Text(aFile, false));
			else
				return new JSONObject();
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Builds the key from Settings/StartFunction.json; null when the file is absent or reading or
	 * parsing throws, since every exception is swallowed.
	 */
	public static KeyboardKey loadStartFunction()
	{
		KeyboardKey key = null;
		try
		{
			File f = FileUtils.getFile("Settings", "StartFunction.json");

			if (f.exists())
			{
				JSONObject obj = new JSONObject(FileUtils.readFileText(f));
				key = new KeyboardKey(obj, null, 0, false);
			}
		}
		catch (Exception ex)
		{
		}
		return key;
	}


	/**
	 * Returns Preview.png scaled to PANEL_WIDTH in both dimensions, or null when the folder or
	 * image is missing; unlike the loaders it never creates the Stickures folder.
	 */
	public static Bitmap loadStickurePreview(String id)
	{
		Context ctx = KDHolder.getAppContext();

		if (ctx != null)
		{
			if (stickuresDir == null)
				stickuresDir = new File(ctx.getFilesDir(), "Stickures");

			if (!stickuresDir.exists())
				return null;

			File dir = new File(stickuresDir, id);

			if (dir.exists())
			{
				//	preview as png
				File png = new File(dir, "Preview.png");
				if (png.exists())
					return FileUtils.createScaledImage(png, KeyboardPage2.PANEL_WIDTH, KeyboardPage2.PANEL_WIDTH, false);
			}
		}
		return null;
	}

	/**
	 * The raw text of Stickure.json, or "" without a context, folder or file; loadStickures uses
	 * the presence of the same file to pick the category type.
	 */
	public static String loadStickureJson(String id)
	{
		Context ctx = KDHolder.getAppContext();
		String ret = "";

		if (ctx != null)
		{
			if (stickuresDir == null)
				stickuresDir = new File(ctx.getFilesDir(), "Stickures");

			if (!stickuresDir.exists())
				return "";

			File dir = new File(stickuresDir, id);

			if (dir.exists())
			{
				//	the json
				File json = new File(dir, "Stickure.json");

				if (json.exists())
					ret = FileUtils.readFileText(json);
			}
		}
		return ret;
	}

	/*
	 * Reads the text behind the uri. Without a given charset it is detected from the first bytes
	 * (UTF-16 or UTF-8, whichever decodes to a leading "{"). When none is found, "" is returned.
	 */

	public static String readText(Uri uri, Charset charset)
	{
		// sb doubles as a status: it is set to null when the uri cannot be opened, and the method
		// then returns null instead of text.
		StringBuilder sb = new StringBuilder();

		Context ctx = KDHolder.getAppContext();

		if (charset == null)
			charset = detectCharset(uri, ctx);

		if (charset == null)
			return "";

		if (ctx != null)
		{
			InputStream inputStream = null;
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try
			{
				inputStream = ctx.getContentResolver().openInputStream(uri);
				byte data[] = new byte[1024];
				int read;

				// Bytes are collected until read reports end of stream; an IOException midway
				// keeps the bytes already read, and those are still decoded.
				if (inputStream != null)
					while ((read = inputStream.read(data)) > 0)
						bytes.write(data, 0, read);

			}
			catch (FileNotFoundException fne)
			{
				sb = null;
			}
			catch (IOException ioex)
			{

			}
			finally
			{
				if (inputStream != null)
					try
					{
						inputStream.close();
					}
					catch (IOException e)
					{
					}
			}

			//	decoded in one piece so that no character is split at a buffer boundary
			if (sb != null)
				sb.append(new String(bytes.toByteArray(), charset));
		}

		// Without a context nothing is read and the empty builder gives "".
		return (sb != null ? sb.toString() : null);
	}

	/**
	 * Counterpart of loadArchiveJson: the same Archive/<id>/<source>.json path is built from id
	 * and source.
	 */
	public static void saveArchiveJson(String id, String source, String data)
	{
		File f = FileUtils.getFile("Archive/" + id + "/", source + ".json");
		FileUtils.writeUtf16File(f, data, false);
	}

	/**
	 * Stores the item's date beside the tag file and numbered like it: tag 0 writes tag1.date,
	 * which loadArchiveTagDate parses back.
	 */
	public static void saveArchiveTagDate(String id, int tag, ItemRecord item)
	{
		File f = FileUtils.getFile("Archive/" + id + "/", "tag" + (tag + 1) + ".date");
		FileUtils.writeUtf16File(f, FileUtils.formatDateTime(item.getDate()), false);
	}


	public static void saveArchiveMeta(String id, String meta)
	{
		File f = FileUtils.getFile("Archive/" + id + "/", "meta.csv");
		FileUtils.writeUtf16File(f, meta, false);
	}

	/**
	 * Writes one key|value line per pair in the format loadAppList reads; to round-trip, neither
	 * key nor value may contain |, since such a line would split into more than two parts and be
	 * skipped on load.
	 */
	public static void saveAppList(ArrayList files)
	{
		File f = FileUtils.getFile("AppFiles", "AppFiles.csv");
		StringBuilder sb = new StringBuilder();
		for (KeyValuePair pair : (ArrayList<KeyValuePair>)files)
			try
			{
				sb.append(pair.key);
				sb.append("|");
				sb.append(pair.value);
				sb.append("\n");
			}
			catch (Exception ex)
			{
			}
		FileUtils.writeUtf16File(f, sb.toString(), false);
	}

	/**
	 * Writes the bitmap to f as PNG; exceptions are swallowed, so callers get no sign of failure.
	 */
	public static void savePng(File f, Bitmap data)
	{
		try
		{
			FileOutputStream out = new FileOutputStream(f);

			data.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		catch (Exception ex)
		{
		}

	}

	public static void saveCodeBlock(CodeBlock block)
	{
		Context ctx = KDHolder.getAppContext();

		if (ctx == null || block == null)
			return;

		if (codeBlocksDir == null)
			codeBlocksDir = new File(ctx.getFilesDir(), "CodeBlocks");

		if (!codeBlocksDir.exists())
			if (!codeBlocksDir.mkdir())
				return;

		// A block with an empty file name is not written; otherwise the old file is deleted before
		// the new JSON is written under the same name.
		if (!block.getFileName().isEmpty())
		{
			File aFile = new File(codeBlocksDir, block.getFileName());
			FileUtils.deleteFile(aFile);
			FileUtils.writeUtf16File(aFile, block.toJson().toString(), false);
		}
	}

	/**
	 * Writes the object to SavedVariables.json in the CodeBlocks folder, the one file there that
	 * loadCodeBlocks skips.
	 */
	public static void saveSavedVariables(JSONObject obj)
	{
		Context ctx = KDHolder.getAppContext();

		if (codeBlocksDir == null)
			codeBlocksDir = new File(ctx.getFilesDir(), "CodeBlocks");

		if (!codeBlocksDir.exists())
			if (!codeBlocksDir.mkdir())
				return;

		try
		{
			File aFile = new File(codeBlocksDir, "SavedVariables.json");
			FileUtils.writeUtf16File(aFile, obj.toString(), false);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Stores the key as JSON in Settings/StartFunction.json, the file loadStartFunction reads and
	 * deleteStartFunction removes.
	 */
	public static void saveStartFunction(KeyboardKey key)
	{
		File f = FileUtils.getFile("Settings", "StartFunction.json");

		FileUtils.writeUtf16File(f, key.toJson(0, 0).toString(), false);
	}

	/**
	 * Creates the Stickures folder and the stickure's own folder when needed, then overwrites
	 * Position.txt with the number as text.
	 */
	public static void saveStickurePosition(String id, int position)
	{
		Context ctx = KDHolder.getAppContext();

		if (ctx != null)
		{
			if (stickuresDir == null)
				stickuresDir = new File(ctx.getFilesDir(), "Stickures");

			if (!stickuresDir.exists())
				if (!stickuresDir.mkdir())
					return;

			File dir = new File(stickuresDir, id);

			if (!dir.exists())
				if (!dir.mkdir())
					return;

			File aFile = new File(dir, "Position.txt");
			FileUtils.writeUtf16File(aFile, "" + position, false);
		}
	}


	/**
	 * Only writes into an existing stickure folder; when the Stickures folder or that folder is
	 * missing, the preview is dropped.
	 */
	public static void saveStickurePreview(String id, Bitmap preview)
	{
		Context ctx = KDHolder.getAppContext();

		if (ctx != null)
		{
			if (stickuresDir == null)
				stickuresDir = new File(ctx.getFilesDir(), "Stickures");

			if (!stickuresDir.exists())
				return;

			File dir = new File(stickuresDir, id);

			if (!dir.exists())
				return;

			File png = new File(dir, "Preview.png");
			savePng(png, preview);
		}
	}


	public static void saveStickure(KeyboardPage2 page, boolean saveMeta, String id)
	{
		Context ctx = KDHolder.getAppContext();

		// Pages whose id equals the empty or the constant id are never written.
		if (ctx != null && page != null && !page.getPageId().sameAs(AppId.empty()) && !page.getPageId().sameAs(AppId.constant()))
		{
			if (stickuresDir == null)
				stickuresDir = new File(ctx.getFilesDir(), "Stickures");

			if (!stickuresDir.exists())
				if (!stickuresDir.mkdir())
					return;

			File dir = new File(stickuresDir, id);

			if (!dir.exists())
				if (!dir.mkdir())
					return;

			// Name, position and parent are written only when saveMeta is set and the page belongs
			// to a folder; the page JSON below is written either way.
			if (saveMeta && page.getFolder() != null)
			{
				//	the title
				File fn = new File(dir, "Name.txt");
				if (page.getName() != null && !page.getName().isEmpty())
					FileUtils.writeUtf16File(fn, page.getName(), false);
				else
					FileUtils.deleteFile(fn);

				//	the position or order
				File pos = new File(dir, "Position.txt");

				int p = page.getFolder().getOrder();
				// For example, a folder with order 999999 under a parent with 5 children gets
				// position 5, which is also stored in the folder so later saves keep it.
				if (p == 999999)
				{
					p = nextPosition(page.getFolder().getParent());
					page.getFolder().setOrder(p);
				}

				FileUtils.writeUtf16File(pos, "" + p, false);

				//	then the parent
				File par = new File(dir, "Parent.txt");

				// A missing or empty parent key deletes Parent.txt, so loadStickures then places
				// the stickure under the root stickures category.
				if (page.getFolder() != null && page.getFolder().getParent() != null && page.getFolder().getParent().getKey() != null && !page.getFolder().getParent().getKey().isEmpty())
					FileUtils.writeUtf16File(par, page.getFolder().getParent().getKey(), false);
				else
					FileUtils.deleteFile(par);

			}
			// the json
			File json = new File(dir, "Stickure.json");
			FileUtils.writeUtf16File(json, page.toJson(false).toString(), false);

			page.setReadOnly(false);

			// The saved content changed, so the old Preview.png and the cached thumbnail are both
			// dropped; loadStickurePreview returns null until a new preview is saved.
			deletePreview(id);
			if (page.getFolder() != null)
				page.getFolder().setThumbnail(null);
		}
	}


	/**
	 * Without a context or the shares folder in the cache directory this returns null; once the
	 * File object exists it is returned even if writing threw, since exceptions are swallowed.
	 */
	public static File createShareFile(String fileName, String text)
	{
		Context ctx = KDHolder.getAppContext();

		if (ctx == null)
			return null;

		File aDir;
		File aFile = null;

		try
		{
			aDir = new File(ctx.getCacheDir(), "shares");

			if (!aDir.exists())
				if (!aDir.mkdir())
					return null;

			aFile = new File(aDir, fileName);

			// An existing file is overwritten with the new text.
			if (aFile.exists() || aFile.createNewFile())
			{
				FileOutputStream fos = new FileOutputStream(aFile, false);

				OutputStreamWriter writer = new OutputStreamWriter(fos, StandardCharsets.UTF_16);
				writer.write(text);
				writer.close();
				fos.close();
			}
		}
		catch (Exception ignored)
		{
		}

		return aFile;
	}

	/**
	 * Registers the picker that deleteImage refreshes; passing null stops that refresh.
	 */
	public static void setController(KeyColorPicker con)
	{
		controller = con;
	}

	/**
	 * Creates Archive under the files directory if absent; the mkdir result is not checked.
	 */
	public static void ensureArchiveDir()
	{
		Context ctx = KDHolder.getAppContext();

		if (ctx != null)
		{
			File archiveRoot = new File(ctx.getFilesDir(), "Archive");
			archiveRoot.mkdir();
		}
	}

	/**
	 * The in-memory title is always updated. With loaded page data the whole page is saved with
	 * its metadata; otherwise only Name.txt is rewritten, or deleted for a null or empty title.
	 */
	public static void renameStickure(Category stickure, String newTitle)
	{
		stickure.setTitle(newTitle);

		if (stickure.getData() != null)
		{
			stickure.getData().setName(newTitle);
			saveStickure(stickure.getData(), true, stickure.getKey());
		}
		else
		{
			Context ctx = KDHolder.getAppContext();

			if (ctx == null)
				return;

			if (stickuresDir == null)
				stickuresDir = new File(ctx.getFilesDir(), "Stickures");

			if (!stickuresDir.exists())
				if (!stickuresDir.mkdir())
					return;

			File dir = new File(stickuresDir, stickure.getKey());

			if (!dir.exists())
				if (!dir.mkdir())
					return;

			File fn = new File(dir, "Name.txt");

			if (newTitle != null && newTitle.length() > 0)
				FileUtils.writeUtf16File(fn, newTitle, false);
			else
				FileUtils.deleteFile(fn);

		}
	}

	/**
	 * Decodes images/<fileName> with default options; null when the file is missing, otherwise
	 * whatever decodeFile returns.
	 */
	public static Bitmap loadImage(String fileName)
	{
		File aFile = FileUtils.getFile("images", fileName);

		if (aFile != null && aFile.exists())
		{
			Bitmap bmp = BitmapFactory.decodeFile(aFile.getAbsolutePath(), new BitmapFactory.Options());
			return bmp;
		}
		else
			return null;
	}

	/**
	 * Order matters: the position comes from nextPosition before the stickure joins the new
	 * parent, so with 3 children there it gets 3, and the old parent's child list is edited
	 * through getParent() before addChild(newParent, false) is called.
	 */
	public static void moveStickure(Category stickure, Category newParent)
	{
		Context ctx = KDHolder.getAppContext();

		if (ctx == null)
			return;

		if (stickuresDir == null)
			stickuresDir = new File(ctx.getFilesDir(), "Stickures");

		if (!stickuresDir.exists())
			if (!stickuresDir.mkdir())
				return;

		File dir = new File(stickuresDir, stickure.getKey());

		if (!dir.exists())
			if (!dir.mkdir())
				return;

		//	then the parent
		File par = new File(dir, "Parent.txt");

		FileUtils.writeUtf16File(par, newParent.getKey(), false);

		stickure.setOrder(nextPosition(newParent));

		FileStore.saveStickurePosition(stickure.getKey(), stickure.getOrder());


		stickure.getParent().getChildren().remove(stickure);
		stickure.addChild(newParent, false);

	}

	/**
	 * Builds the category with type 1 and the next position under parent, then creates its folder
	 * with Name.txt, Position.txt and Parent.txt but no Stickure.json; null when there is no
	 * context or a folder cannot be made.
	 */
	public static Category createStickure(String title, String stickureId, Category parent)
	{
		Context ctx = KDHolder.getAppContext();

		if (ctx == null)
			return null;

		if (stickuresDir == null)
			stickuresDir = new File(ctx.getFilesDir(), "Stickures");

		if (!stickuresDir.exists())
			if (!stickuresDir.mkdir())
				return null;


		int pos = nextPosition(parent);

		Category aItem = new Category(stickureId, title, 1, parent, pos);

		File dir = new File(stickuresDir, aItem.getKey());

		if (!dir.exists())
			if (!dir.mkdir())
				return null;

		//	the title
		File fn = new File(dir, "Name.txt");
		if (aItem.getTitle() != null && !aItem.getTitle().isEmpty())
			FileUtils.writeUtf16File(fn, aItem.getTitle(), false);
		else
			FileUtils.deleteFile(fn);

		//	the position
		File ord = new File(dir, "Position.txt");
		FileUtils.writeUtf16File(ord, "" + pos, false);

		//	then the parent
		File par = new File(dir, "Parent.txt");

		if (aItem.getParent() != null && aItem.getParent().getKey() != null && !aItem.getParent().getKey().isEmpty())
			FileUtils.writeUtf16File(par, aItem.getParent().getKey(), false);
		else
			FileUtils.deleteFile(par);

		return aItem;
	}

	/**
	 * Does nothing outside debug builds. Each day gets its own file under Log named from the
	 * compact current date, and each entry is the current date and time, " - ", the message and a
	 * newline.
	 */
	public static void logMessage(String message)
	{
		if (!DesignerApp.isDebugBuild())
			return;
		File aFile = FileUtils.getFile("Log", FileUtils.currentDateCompact() + ".txt");
		FileUtils.writeUtf16File(aFile, String.format("%s - %s\n", FileUtils.currentDateTime(), message), true);
	}

	/**
	 * Recurses into every subfolder and deletes each file whose name does not start with "tag";
	 * folders themselves are kept, even emptied ones. For example tag1.json and tag2.date stay
	 * while meta.csv and source files go.
	 */
	public static void deleteNonTagFiles(File dir)
	{
		// delete all files except the tags in the folders. Recurs for folder
		File[] files = dir.listFiles();

		if (files == null)
			return;

		for (File f : files)
		{
			if (f.isDirectory())
				FileStore.deleteNonTagFiles(f);
			else
			{
				if (!f.getName().startsWith("tag"))
				{
					f.delete();
					logMessage("File " + f.getName() + " as one of all deleted.");
				}
			}
		}
	}

	/**
	 * Deletes Archive/<id>/<source>.json and logs the reason; the log line is written whenever
	 * getFile returned a file, whether or not it existed.
	 */
	public static void deleteArchiveJson(String id, String source, String reason)
	{
		File f = FileUtils.getFile("Archive/" + id + "/", source + ".json");
		if (f != null)
		{
			FileUtils.deleteFile(f);
			logMessage("Archive data file " + f.getName() + " deleted: " + reason);
		}
	}

	/**
	 * Keeps only the tag files of every archive id: meta.csv and all source JSON files are
	 * deleted, while the folders stay.
	 */
	public static void clearArchive()
	{
		Context ctx = KDHolder.getAppContext();

		if (ctx != null)
		{
			File archiveRoot = new File(ctx.getFilesDir(), "Archive");
			deleteNonTagFiles(archiveRoot);
		}
	}

	/**
	 * Removes the whole Archive/<id> entry through deleteFile and logs it; without a context
	 * nothing happens.
	 */
	public static void deleteArchive(String id)
	{
		Context ctx = KDHolder.getAppContext();

		File file = null;
		if (ctx != null && ctx.getFilesDir() != null)
			file = new File(ctx.getFilesDir() + "/Archive", id);

		if (file != null)
		{
			FileUtils.deleteFile(file);
			logMessage("Archive file " + file.getName() + " deleted.");
		}
	}

	/**
	 * Children are deleted first because File.delete fails on a non-empty folder. The result is
	 * only that of deleting dir itself: false when it is missing, cannot be listed or still holds
	 * something.
	 */
	private static boolean deleteTree(File dir)
	{
		if (dir.exists())
		{
			File[] files = dir.listFiles();

			if (files == null)
				return false;

			for (File f : files)
				if (f.isFile())
					f.delete();
				else
					deleteTree(f);
			return dir.delete();
		}
		return false;
	}

	/**
	 * The image list is reloaded, and the picker refreshed when one is set, whether or not a file
	 * was deleted.
	 */
	public static void deleteImage(String shortName)
	{
		File aFile = FileUtils.getFile("images", shortName);
		if (aFile != null && aFile.exists())
			aFile.delete();
		DesignerApp.reloadImageFiles();
		if (controller != null)
			controller.refreshModeOptions();
	}

	public static void deleteStartFunction()
	{
		File f = FileUtils.getFile("Settings", "StartFunction.json");
		if (f.exists())
			f.delete();
	}

	/**
	 * Resolves the stickure folder from its key, creating the Stickures root and the folder if
	 * absent, then removes the tree without reporting the outcome; deleteStickure is the variant
	 * that shows a message.
	 */
	public static void deleteStickureDir(Category aItem)
	{
		Context ctx = KDHolder.getAppContext();

		if (ctx == null)
			return;

		if (stickuresDir == null)
			stickuresDir = new File(ctx.getFilesDir(), "Stickures");

		if (!stickuresDir.exists())
			if (!stickuresDir.mkdir())
				return;

		File dir = new File(stickuresDir, aItem.getKey());

		if (!dir.exists())
			if (!dir.mkdir())
				return;

		deleteTree(dir);
	}

	/**
	 * Deletes Preview.png of the stickure if present; a missing Stickures or stickure folder makes
	 * the call do nothing.
	 */
	public static void deletePreview(String id)
	{
		Context ctx = KDHolder.getAppContext();

		if (ctx != null)
		{
			if (stickuresDir == null)
				stickuresDir = new File(ctx.getFilesDir(), "Stickures");

			if (!stickuresDir.exists())
				return;

			File dir = new File(stickuresDir, id);

			if (!dir.exists())
				return;

			File png = new File(dir, "Preview.png");
			if (png.exists())
				FileUtils.deleteFile(png);
		}
	}

	/**
	 * Removes the stickure's folder tree and shows a message only when the folder itself was
	 * deleted; an untitled stickure gives "Stickure deleted."
	 */
	public static void deleteStickure(Category item)
	{
		Context ctx = KDHolder.getAppContext();

		if (ctx != null)
		{
			if (stickuresDir == null)
				stickuresDir = new File(ctx.getFilesDir(), "Stickures");

			if (!stickuresDir.exists())
				return;

			File dir = new File(stickuresDir, item.getKey());

			if (!dir.exists())
				return;

			if (deleteTree(dir))
				DesignerApp.showMessage("Stickure " + (item.getTitle() == null ? "" : item.getTitle() + " ") + "deleted.");
		}
	}

	/**
	 * A file is kept when it is meta.csv, when its name starts with "tag", or when it starts with
	 * the target of any item. With an empty items list only meta.csv and the tag files are kept.
	 */
	public static void deleteUnusedArchiveFiles(String id, List items)
	{
		boolean found;

		File sourceDir = FileUtils.getFile("Archive", id);

		if (sourceDir.exists())
		{
			File[] files = sourceDir.listFiles();

			if (files != null)
				for (File f : files)
				{
					// For example, with one item whose target text is abc, the files meta.csv,
					// tag1.json and abc.json are kept while xyz.json is deleted and logged.
					found = f.getName().equals("meta.csv") || f.getName().startsWith("tag");
					for (ItemRecord candidate : (List<ItemRecord>)items)
					{
						// For meta.csv and tag files this condition is false, so the first item
						// sets found at once; other files skip every item whose target is not a
						// prefix of their name.
						if (!f.getName().equals("meta.csv") && !f.getName().startsWith("tag") && !f.getName().startsWith(candidate.getTarget().toString()))
							continue;

						found = true;
						break;
					}
					if (!found)
					{
						f.delete();
						logMessage("Unused file " + f.getName() + " deleted.");
					}
				}
		}
	}

	/**
	 * Builds a new page from the original's JSON and resets it with resetToDefault, then wraps it
	 * in a new category.
	 */
	public static Category copyStickure(Category category, boolean makeDuplicate, boolean saveImmediate)
	{
		Category aCategory;
		KeyboardPage2 aPage;

		aPage = new KeyboardPage2(category.getData().toJson(false));
		aPage.resetToDefault();

		String title = aPage.getName();

		if (makeDuplicate)
		{
			// A duplicate gets the copy label in parentheses: the name Keys becomes "Keys (" plus
			// the label plus ")", while an empty name becomes "(" plus the label plus ")" with no
			// leading space.
			String paramText = (aPage.getName().isEmpty() ? "(" : " (");
			title += paramText + StringResources.getString2(ResourceIds2.copyLabel) + ")";
		}

		aPage.setName(title);

		// The copy goes under the same parent at the next position and uses the new page's id as
		// key; its Category type is 0.
		int pos = nextPosition(category.getParent());

		aCategory = new Category(aPage.getIdString(), aPage.getName(), 0, category.getParent(), pos);
		aPage.setFolder(aCategory);
		aCategory.setData(aPage);

		// Without saveImmediate nothing is written, so the copy only persists once the caller
		// saves the page.
		if (saveImmediate)
			KeyboardDatabase.savePage(aPage, false, true);

		return aCategory;
	}

	/**
	 * For a parent with 4 children this returns 4, the count before a new child is added;
	 * moveStickure calls it before the stickure joins its new parent.
	 */
	public static int nextPosition(Category parent)
	{
		//	999999 marks an unknown position; saveStickure replaces it with a new one.
		if (parent != null && parent.getChildren() != null)
			return parent.getChildren().size();
		else
			return 999999;
	}


	/**
	 * Returns {size in KB, file count} for the whole Archive folder, counting files in subfolders
	 * too.
	 */
	public static long [] getArchiveUsage()
	{
		File folder = FileUtils.getFile("Archive", "");

		return measureSize(folder);
	}

	/**
	 * Reads the one-based tag<n>.date file written by saveArchiveTagDate; a null file or any
	 * exception while reading or parsing gives the current time.
	 */
	public static Date loadArchiveTagDate(String id, int tag)
	{
		try
		{
			File f = FileUtils.getFile("Archive/" + id + "/", "tag" + (tag + 1) + ".date");

			if (f != null)
				return FileUtils.parseDateTime(FileUtils.readFileText(f));
			else
				return new Date();
		}
		catch (Exception ex)
		{
			return new Date();
		}
	}

	/**
	 * Each file's length is divided by 1024 before adding, so sizes are truncated per file: three
	 * files of 1500 bytes add 1 KB each for a total of 3, and a file under 1024 bytes adds 0 KB
	 * but still counts as one file.
	 */
	private static long[] measureSize(File folder)
	{
		long totalSize = 0, files = 0;

		if (folder != null)
		{
			if (folder.isFile())
			{
				totalSize = folder.length() / 1024;
				files = 1;
			}
			else
			{
				File[] aList = folder.listFiles();

				if (aList != null)
				{
					for (File f : aList)
					{
						if (f.isFile())
						{
							totalSize += f.length() / 1024;
							files++;
						}
						else
						{
							long[] innerRet = measureSize(f);
							totalSize += innerRet[0];
							files += innerRet[1];
						}
					}
				}
			}
		}
		return new long[] {totalSize, files};
	}

	/**
	 * Returns the absolute path of images/<shortName> under the files directory, or "" when there
	 * is no context or no such file.
	 */
	public static String getImagePath(String shortName)
	{
		Context ctx = KDHolder.getAppContext();

		if (ctx != null)
		{
			String aFn = ctx.getFilesDir().getPath() + "/images/" + shortName;
			if ((new File(aFn)).exists())
				return ctx.getFilesDir().getPath() + "/images/" + shortName;
		}
		return "";
	}

	public static File findFont()
	{
		Context ctx = KDHolder.getAppContext();

		//	the font file named in the settings, searched in the system fonts first, then in the
		//	app's fonts folder. It is only returned when a Typeface can be created from it.

		if (!KeyboardDatabase.getSettingString(KeyboardDatabase.CATEGORY_TYPE).isEmpty())
		{
			if (FileUtils.fileExists("/system/fonts/" + KeyboardDatabase.getSettingString(KeyboardDatabase.CATEGORY_TYPE)) && Typeface.createFromFile("/system/fonts/" + KeyboardDatabase.getSettingString(KeyboardDatabase.CATEGORY_TYPE)) != null)
				return new File("/system/fonts/" + KeyboardDatabase.getSettingString(KeyboardDatabase.CATEGORY_TYPE));
			else if (ctx != null && FileUtils.fileExists(ctx.getFilesDir().getPath() + "/fonts/" + KeyboardDatabase.getSettingString(KeyboardDatabase.CATEGORY_TYPE)) && Typeface.createFromFile(ctx.getFilesDir().getPath() + "/fonts/" + KeyboardDatabase.getSettingString(KeyboardDatabase.CATEGORY_TYPE)) != null)
				return new File(ctx.getFilesDir().getPath() + "/fonts/" + KeyboardDatabase.getSettingString(KeyboardDatabase.CATEGORY_TYPE));
		}

		// Reached with an empty font setting or when neither location gives a usable Typeface.
		return null;
	}

	private static Charset detectCharset(Uri uri, Context ctx)
	{
		// UTF-16 or UTF-8, whichever decodes the first bytes to a leading "{"; null when none does
		InputStream inputStream = null;
		Charset charset = null;

		if (ctx != null)
		{
			try
			{
				inputStream = ctx.getContentResolver().openInputStream(uri);
				// Only the first read, up to 1024 bytes, is examined; readText opens the uri again
				// for the full content.
				byte data[] = new byte[1024];

				if (inputStream != null)
				{
					int read = inputStream.read(data);

					if (read > 0)
					{
						String u16 = new String(data, 0, read, StandardCharsets.UTF_16);
						String u8 = new String(data, 0, read, StandardCharsets.UTF_8);

						// Both tests run, so when both decodings start with "{" UTF-8 wins because
						// it is assigned last; readZipEntryText tests UTF-16 first instead.
						if (u16.indexOf("{") == 0)
							charset = StandardCharsets.UTF_16;

						if (u8.indexOf("{") == 0)
							charset = StandardCharsets.UTF_8;
					}
				}
			}
			catch (IOException ioex)
			{
			}
			finally
			{
				if (inputStream != null)
					try
					{
						inputStream.close();
					}
					catch (IOException e)
					{
					}
			}
		}
		return charset;
	}

	public static Object[] readZipEntryText(ZipInputStream zipInputStream)
	{
		// reads the first bytes and returns {charset, text}; both are null when neither
		// UTF-16 nor UTF-8 decodes them to a leading "{"
		byte[] data = new byte[1024];
		String text = null;
		Charset encoding = null;

		try
		{
			// A single read of at most 1024 bytes, so the returned text is only the start of the
			// entry and the stream stays positioned after those bytes; a read failure is rethrown
			// unchecked.
			int read = zipInputStream.read(data);

			if (read > 0)
			{
				String u16 = new String(data, 0, read, StandardCharsets.UTF_16);
				String u8 = new String(data, 0, read, StandardCharsets.UTF_8);

				if (u16.indexOf("{") == 0)
				{
					text = u16;
					encoding = StandardCharsets.UTF_16;
				}
				else if (u8.indexOf("{") == 0)
				{
					text = u8;
					encoding = StandardCharsets.UTF_8;
				}
			}
		}
		catch (IOException ioex)
		{
			throw new RuntimeException(ioex);
		}
		return new Object[] {encoding, text};
	}

	/**
	 * Checks the path relative to the files directory of the given context; hasArchiveJson builds
	 * the same path through FileUtils.getFile without a context.
	 */
	public static boolean archiveJsonExists(String id, String source, Context ctx)
	{
		return fileExists("Archive/" + id + "/" + source + ".json", ctx);
	}

	public static boolean hasArchiveJson(String id, String source)
	{
		File f = FileUtils.getFile("Archive/" + id + "/", source + ".json");
		return f.exists();
	}

}
