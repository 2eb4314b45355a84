/*
 * Builds a random password by shuffling the given strings with SecureRandom, joining them and
 * cutting out prefsPasswordLength characters. The attempt repeats until the result holds at least
 * one digit, one lowercase and one uppercase letter.
 */
package com.obbemex.passwordwallet;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PassGenerator {

    public static String processRandomPassword (int prefsPasswordLength, String [] letters ) {
        int intDigit = 0;
        int intAlphabetSmale = 0;
        int intAlphabetBig = 0;
        // the concatenation below starts with "null", so the first 4 chars are skipped
        int reRandomPasswordLength = prefsPasswordLength + 4;
        String stSubShuffled = null;

        // Arrays.asList is backed by the array, so the shuffle also reorders the caller's array.
        List<String> listLetters = Arrays.asList(letters);


        // To end, the loop needs a length of at least 3 and input holding all three kinds of
        // character.
        while (intDigit < 1 || intAlphabetSmale < 1 || intAlphabetBig < 1) {

            stSubShuffled = null;

            Collections.shuffle(listLetters, new SecureRandom());

            for (String alpha : listLetters) {
                stSubShuffled += alpha;
            }
            // For length 8 the end index is 12, so substring(4, 12) gives 8 characters; the joined
            // text must be at least length + 4 long.
            stSubShuffled = stSubShuffled.substring(4, reRandomPasswordLength);

            // Counts restart for each attempt, so only the latest cut is checked.
            intDigit = 0;
            intAlphabetSmale = 0;
            intAlphabetBig = 0;

            for (int i = 0; i < stSubShuffled.length(); i++) {
                char c = stSubShuffled.charAt(i);
                if (Character.isDigit(c)) {
                    intDigit++;
                } else if (Character.isLowerCase(c)) {
                    intAlphabetSmale++;
                } else if (Character.isUpperCase(c)) {
                    intAlphabetBig++;
                }
            }
        }

        return stSubShuffled;
    }
}
