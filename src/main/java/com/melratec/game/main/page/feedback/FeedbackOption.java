package com.melratec.game.main.page.feedback;

/**
 * One choice of the feedback form: a question category (sent as auto_category) or an IM type.
 * labelRes below 0 means the literal label is shown instead of a string resource.
 */
final class FeedbackOption {
    int labelRes = -1;
    String label = "";
    int subLabelRes;
    int autoCategory;
    int categoryId;
    /**
     * Whether the submit button may be enabled once this option is chosen.
     */
    boolean enablesSubmit;

    FeedbackOption() {
    }

    FeedbackOption(int labelRes, int categoryId) {
        this.labelRes = labelRes;
        this.categoryId = categoryId;
        this.enablesSubmit = true;
    }
}
