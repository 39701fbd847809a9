/*
 * Sorts strings by their first character alone, ranking Hangul syllables first, then ASCII
 * letters, then ASCII digits, then everything else; inside one group the upper-cased first
 * characters decide. compare casts both objects to String and delegates to compareNames, which
 * classifies each string with the static is* tests and calls compareFirstChar only when both fall
 * in the same group. An empty string makes charAt(0) throw StringIndexOutOfBoundsException.
 */
package unnamed;

import java.util.Comparator;

// Orders names by first character: Hangul first, then Latin letters, then digits, then everything else.
public class FileNameComparator implements Comparator {
    public FileNameComparator() {
    }

    @Override
    public int compare(Object first, Object second) {
        return this.compareNames((String) first, (String) second);
    }

    /**
     * Returns -1 when first's group ranks earlier, 1 when it ranks later, and otherwise the
     * first-character result; for example "7z" against "apple" takes the digit branch, finds a
     * Latin second and returns 1.
     */
    public int compareNames(String first, String second) {
        int result = -1;
        if(FileNameComparator.isKorean(first)) {
            if(FileNameComparator.isKorean(second)) {
                return FileNameComparator.compareFirstChar(first, second);
            }

            return result;
        }

        if(FileNameComparator.isLatinLetter(first)) {
            if(FileNameComparator.isKorean(second)) {
                return 1;
            }

            if(FileNameComparator.isLatinLetter(second)) {
                return FileNameComparator.compareFirstChar(first, second);
            }

            return result;
        }

        if(FileNameComparator.isDigit(first)) {
            if(FileNameComparator.isKorean(second)) {
                return 1;
            }

            if(FileNameComparator.isLatinLetter(second)) {
                return 1;
            }

            if(FileNameComparator.isDigit(second)) {
                return FileNameComparator.compareFirstChar(first, second);
            }

            return result;
        }

        // Reached only when first is in the last group, so it sorts after any Hangul, letter or
        // digit name.
        if(FileNameComparator.isOtherChar(second)) {
            return FileNameComparator.compareFirstChar(first, second);
        }

        return 1;
    }

    /**
     * Upper-casing makes ASCII letters compare without regard to case: "apple" against "Banana"
     * compares 'A' (65) with 'B' (66) and gives -1, while "abc" against "axe" gives 0 because
     * later characters are never read.
     */
    public static int compareFirstChar(String first, String second) {
        int result = 0;
        char firstChar = Character.toUpperCase(first.charAt(0));
        char secondChar = Character.toUpperCase(second.charAt(0));
        if(firstChar > secondChar) {
            result = 1;
        }
        else if(secondChar > firstChar) {
            return -1;
        }

        return result;
    }

    /**
     * 44032 to 55203 is the Unicode Hangul Syllables block, U+AC00 to U+D7A3.
     */
    public static boolean isKorean(String text) {
        return text.charAt(0) >= 44032 && text.charAt(0) <= 55203;
    }

    public static boolean isLatinLetter(String text) {
        if((text.charAt(0) < 'a' || text.charAt(0) > 'z') && (text.charAt(0) < 'A' || text.charAt(0) > 'Z')) {
            return false;
        }

        return true;
    }

    public static boolean isOtherChar(String text) {
        if((FileNameComparator.isKorean(text)) || (FileNameComparator.isLatinLetter(text)) || (FileNameComparator.isDigit(text))) {
            return false;
        }

        return true;
    }

    public static boolean isDigit(String text) {
        if(text.charAt(0) >= 48 && text.charAt(0) <= 57) {
            return true;
        }

        return false;
    }
}
