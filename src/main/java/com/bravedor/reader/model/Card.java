/*
 * Parses one card payment option from JSON and then drives two input fields. fromJson copies the
 * display fields, splits the comma lists of amounts, and reads length limits and validation types
 * from a nested Limit object. setEdit turns those limits into hints and max-length filters.
 * isCardValid and isKeyValid check the trimmed text with the InputValidator rule that the stored
 * type selects.
 */
package com.bravedor.reader.model;

import android.text.InputFilter;
import android.widget.EditText;

import com.bravedor.reader.util.AndroidUtils;
import com.bravedor.reader.util.InputValidator;

import org.json.JSONException;
import org.json.JSONObject;

public class Card {

    public int Key;
    public String Value;
    public int level;
    public String icon;
    public String Moneys;
    public String Give;
    public int Selected;

    public int cardType;
    public int cardMin;
    public int cardMax;
    public int keyType;
    public int keyMin;
    public int keyMax;

    public String[] denominations;
    public String[] giveMoneys;

    public static Card fromJson(JSONObject j) throws JSONException {
        Card card = new Card();
        card.Key = j.optInt("Key");
        card.Value = j.optString("Value");
        card.level = j.optInt("level");
        card.icon = j.optString("icon");
        card.Moneys = j.optString("Moneys");
        card.Give = j.optString("Give");
        card.Selected = j.optInt("Selected");

        // These calls must come after Moneys and Give are read, since they split those fields. For
        // example, "10,20,50" becomes three strings. When AndroidUtils.isEmpty reports a string
        // empty, its array stays null.
        card.getDenominations();
        card.getGiveMoneys();

        // getJSONObject throws JSONException when Limit is absent, so such a card fails to parse.
        // Inside Limit, each missing bound falls back to 20 and each missing type to 0.
        JSONObject limit = j.getJSONObject("Limit");

        card.cardType = limit.optInt("cardType");
        card.cardMin = limit.optInt("cardMin", 20);
        card.cardMax = limit.optInt("cardMax", 20);
        card.keyType = limit.optInt("keyType");
        card.keyMin = limit.optInt("keyMin", 20);
        card.keyMax = limit.optInt("keyMax", 20);

        return card;
    }


    private void getDenominations() {
        if (!AndroidUtils.isEmpty(Moneys)) {
            denominations = Moneys.split(",");
        }
    }

    private void getGiveMoneys() {
        if (!AndroidUtils.isEmpty(Give)) {
            giveMoneys = Give.split(",");
        }
    }

    /**
     * Type 0, 1 or 2 picks an InputValidator check. Any other type leaves valid false, so the
     * input is rejected.
     */
    private boolean isValid(EditText edit, int type) {
        String input = edit.getText().toString().trim();

        boolean valid = false;

        switch (type) {
            case 0:
                valid = InputValidator.isValidType0(input);
                break;

            case 1:
                valid = InputValidator.isValidType1(input);
                break;

            case 2:
                valid = InputValidator.isValidType2(input);
                break;
        }

        return valid;
    }


    /**
     * For example, prefix 卡号：, min 16 and max 19 give the hint 卡号：16-19位. When min is equal to or
     * above max, only min is shown. The length filter always caps input at max.
     */
    private static void setHint(EditText edit, String prefix, int min, int max) {
        String hint;
        if (min < max) {
            hint = prefix + min + "-" + max;
        } else {
            hint = prefix + min;
        }
        hint += "位";

        edit.setHint(hint);
        edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
    }

    public boolean isCardValid(EditText edit) {
        return isValid(edit, this.cardType);
    }

    public boolean isKeyValid(EditText edit) {
        return isValid(edit, this.keyType);
    }

    public void setEdit(EditText cardEdit, EditText keyEdit) {
        setHint(cardEdit, "卡号：", cardMin, cardMax);
        setHint(keyEdit, "密码：", keyMin, keyMax);
    }
}
