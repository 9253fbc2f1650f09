public final class TextNumber {

    /** The text parsed by toInt */
    String numberText;
    String label;
    String hint;
    String unit;
    String detail;
    String note;


    /**
     * Returns the number held in the text.
     *
     * @return the parsed number, or 0 if the text is empty or not a number.
     */
    public final int toInt() {
        // Null or empty text gives 0 without an exception.
        if (numberText == null || numberText.equals("")) {
            return 0;
        }
        try {
            // Any parse failure also gives 0, so "0" and bad text look the same.
            return Integer.parseInt(numberText);
        } catch (Exception e) {
            return 0;
        }
    }
}
