/*
 * Checks an identity-number string: it needs nine characters, a leading S, T, F or G, seven
 * digits, and a final letter that matches a checksum letter computed from those digits.
 */
package sg.mimedex.otter.Utilities;

import android.util.Log;

public class IdentityNumberValidator {
    public static boolean isValidNric(String nric){
        // Stays false on every rejection path, null input included, so true is returned only when
        // the final letter matches.
        boolean nricValid = false;
        if (nric != null) {
            nric = nric.toUpperCase();
            if (!nric.equals("") && nric.length() == 9) {
                if (nric.charAt(0) == 'S' || nric.charAt(0) == 'T' || nric.charAt(0) == 'F' || nric.charAt(0) == 'G') {
                    if (Character.isLetter(nric.charAt(8))) {
                        int weight = 0;
                        // multiplier[0] is a placeholder so that multiplier[i] lines up with
                        // character position i in the loop below.
                        int[] multiplier = {0, 2, 7, 6, 5, 4, 3, 2};
                        char[] lastChar_ST = {'J', 'Z', 'I', 'H', 'G', 'F', 'E', 'D', 'C', 'B', 'A'};
                        char[] lastChar_FG = {'X', 'W', 'U', 'T', 'R', 'Q', 'P', 'N', 'M', 'L', 'K'};
                        // T and G prefixes start the weighted sum at 4 instead of 0, which shifts
                        // the checksum letter that gets picked.
                        if (nric.charAt(0) == 'T' || nric.charAt(0) == 'G') {
                            weight = 4;
                        }
                        for (int i = 1; i <= 7; i++) {
                            String subnric = String.valueOf(nric.charAt(i));
                            if (Character.isDigit(nric.charAt(i))) {
                                weight += (Integer.valueOf(subnric) * multiplier[i]);
                            } else {
                                Log.d("NRIC Checksum", "Not a digit " + nric.charAt(i));
                                return nricValid;
                            }
                        }
                        // S and T use one letter table and F and G the other, indexed by the sum
                        // mod 11 (0 to 10); for example S1234567D gives
                        // 1*2+2*7+3*6+4*5+5*4+6*3+7*2 = 106, and 106 % 11 = 7, where
                        // lastChar_ST[7] is D, so it passes.
                        if (nric.charAt(0) == 'S' || nric.charAt(0) == 'T') {
                            Log.d("NRIC Checksum", "Your Character: "+nric.charAt(8)+" Checksum Generated: "+lastChar_ST[(weight % 11)]);
                            nricValid = (nric.charAt(8) == lastChar_ST[(weight % 11)]);
                        } else {
                            Log.d("NRIC Checksum", "Your Character: "+nric.charAt(8)+" Checksum Generated: "+lastChar_FG[(weight % 11)]);
                            nricValid = (nric.charAt(8) == lastChar_FG[(weight % 11)]);
                        }
                    } else {
                        Log.d("NRIC Checksum", "Wrong ending letter");
                    }
                } else {
                    Log.d("NRIC Checksum", "Wrong beginning letter");
                }
            } else {
                Log.d("NRIC Checksum", "Wrong length");
            }
        }
        return nricValid;
    }

}
