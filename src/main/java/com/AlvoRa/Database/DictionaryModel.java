/*
 * Defines the dictionary table that translate reads: the base columns, followed by one text column
 * per two-letter language code. The collection keeps insertion order, so tableScheme lists the
 * columns in the order they are added here. translate accepts a target language only if its code
 * is one of these keys, and otherwise reads "en". checkDictionary creates the table from this
 * schema and fills it from i18n.json, whose keys must match these names to be stored.
 */
package com.AlvoRa.Database;

public class DictionaryModel extends BaseModel {
    private static final long serialVersionUID = -5381088118087795571L;

    @Override
    protected void initializeAttributes() {
        // super runs first, so the base columns, including the _uid id column, exist and come
        // before the language columns.
        super.initializeAttributes();
        attributes.add(new BaseModelAttribute("ru", null, "text"));
        attributes.add(new BaseModelAttribute("en", null, "text"));
        attributes.add(new BaseModelAttribute("de", null, "text"));
        attributes.add(new BaseModelAttribute("es", null, "text"));
        attributes.add(new BaseModelAttribute("fr", null, "text"));
        attributes.add(new BaseModelAttribute("zh", null, "text"));
        attributes.add(new BaseModelAttribute("uk", null, "text"));
        attributes.add(new BaseModelAttribute("et", null, "text"));
        attributes.add(new BaseModelAttribute("lv", null, "text"));
        attributes.add(new BaseModelAttribute("lt", null, "text"));
        attributes.add(new BaseModelAttribute("bg", null, "text"));
        attributes.add(new BaseModelAttribute("pt", null, "text"));
        attributes.add(new BaseModelAttribute("it", null, "text"));
        attributes.add(new BaseModelAttribute("fi", null, "text"));
        attributes.add(new BaseModelAttribute("sv", null, "text"));
        attributes.add(new BaseModelAttribute("nb", null, "text"));
        attributes.add(new BaseModelAttribute("tr", null, "text"));
        attributes.add(new BaseModelAttribute("ro", null, "text"));
        attributes.add(new BaseModelAttribute("cs", null, "text"));
        attributes.add(new BaseModelAttribute("sk", null, "text"));
        attributes.add(new BaseModelAttribute("hu", null, "text"));
        attributes.add(new BaseModelAttribute("el", null, "text"));
        attributes.add(new BaseModelAttribute("nl", null, "text"));
        attributes.add(new BaseModelAttribute("ja", null, "text"));
        attributes.add(new BaseModelAttribute("da", null, "text"));
        attributes.add(new BaseModelAttribute("sr", null, "text"));
        attributes.add(new BaseModelAttribute("hr", null, "text"));
    }
}
