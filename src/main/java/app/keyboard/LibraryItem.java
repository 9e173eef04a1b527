/*
 * Holds one library entry, built either from a JSON object or from a WordList, plus a selection
 * flag that starts false. The JSON constructor reads id, title, language and total from optional
 * keys and then looks up the matching WordList by id and language. The WordList constructor copies
 * those values straight from the list and also keeps its list id as the index.
 */
package app.keyboard;

import app.core.AppId;
import app.core.KeyboardDatabase;
import app.core.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Élément de bibliothèque, construit à partir d'un objet JSON ou d'une liste de mots.
 */
public class LibraryItem {
  private final KeyboardBundle owner;
  private JSONObject json;
  private WordList info;
  private AppId id;
  private String language;
  private String title;
  private int index;
  private int total;
  private boolean selected;

  // constructeur
  public LibraryItem(JSONObject json, KeyboardBundle owner) {
    // Defaults are set before the try block, so a key missing from the JSON, or a JSONException
    // part way through, leaves the empty id and empty strings in place.
    this.id = AppId.empty();
    this.language = "";
    this.title = "";
    this.json = null;
    this.selected = false;

    this.owner = owner;

    try {
      this.json = json;
      if(FileUtils.hasJsonString(json, "ID")) {
        this.id = new AppId(json.getString("ID"));
      }
      if(FileUtils.hasJsonString(json, "Title")) {
        this.title = json.getString("Title");
      }
      if(FileUtils.hasJsonString(json, "Language")) {
        this.language = json.getString("Language");
      }
      if(FileUtils.hasJsonInt(json, "Total")) {
        this.total = json.getInt("Total");
      }
      // A word list is looked up only when an ID was read; otherwise info stays null. Index is
      // never set on this path and stays 0.
      this.info = (id != AppId.empty()) ? KeyboardDatabase.findWordByLocale(id, language) : null;

    } catch(JSONException ex) {
      ex.printStackTrace();
    }
  }

  public LibraryItem(WordList list, KeyboardBundle owner) {
    this.id = list.getOwnerId();
    this.language = list.getLanguage();
    this.title = list.getTitle();
    this.total = list.getWordCount();
    this.index = list.getListId();
    this.info = list;
    this.json = null;
    this.selected = false;

    this.owner = owner;
  }

  // accessors
  public JSONObject getJson() {
    return this.json;
  }

  public WordList getInfo() {
    return this.info;
  }

  public String getLanguage() {
    return this.language;
  }

  public int getIndex() {
    return this.index;
  }

  public String getTitle() {
    return this.title;
  }

  public int getTotal() {
    return this.total;
  }

  public boolean isSelected() {
    return this.selected;
  }

  public void setSelected(boolean state) {
    this.selected = state;
  }
}
