package com.lorvavia.supports;

import java.util.HashMap;
import java.util.Map;

/**
 * Converts text typed for the Bamini Tamil font into Unicode Tamil.
 */
public class CodetoTamilUtil {
    /**
     * Bamini key, then its Tamil text. Keys not listed (digits, brackets, "?", ...) pass unchanged.
     */
    private static final String TABLE = "mஅ Mஆ ,இ <ஈ cஉ Cஊ vஎ Vஏ Iஐ xஒ Xஓ /ஃ"
            + " fக qங rச Qஞ lட zண jத eந gப kம aய uர yல tவ oழ sள wற dன [ஜ ]ஸ \\ஷ `ஹ =ஸ்ரீ"
            + " hா pி Pீ nெ Nே iை ;்"
            + " bடி Bடீ Fகு Rசு Lடு Zணு Jது Eநு Gபு Kமு Aயு Uரு Yலு Tவு Oழு Sளு Wறு Dனு $கூ @டூ &ரூ >,";

    /**
     * Applied in order after the table: "+" lengthens a u sign, the two-part signs are joined,
     * then the prefix signs (typed before the consonant) move after it.
     */
    private static final String[][] RULES = {
            {"ு\\+", "ூ"},
            {"ெ([க-ஹ])ா", "$1ொ"},
            {"ே([க-ஹ])ா", "$1ோ"},
            {"ெ([க-ஹ])ள(?![ா-்])", "$1ௌ"},
            {"ஒள(?![ா-்])", "ஔ"},
            {"([ெேை])([க-ஹ])", "$2$1"}};

    private static final Map<Character, String> LETTERS = new HashMap<>();

    static {
        for (String entry : TABLE.split(" ")) {
            LETTERS.put(entry.charAt(0), entry.substring(1));
        }
    }

    /**
     * mode 0 converts Bamini text; any other mode returns the text unchanged.
     */
    public static String convertToTamil(int mode, String text) {
        if (mode != 0) {
            return text;
        }
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            String tamil = LETTERS.get(c);
            out.append(tamil != null ? tamil : String.valueOf(c));
        }
        String result = out.toString();
        for (String[] rule : RULES) {
            result = result.replaceAll(rule[0], rule[1]);
        }
        return result;
    }
}
