package com.ralvaria.showcase;

import com.ralvaria.showcase.target.Target;

/**
 * One help page: its title and message (string resources) and the spot it points at, if any.
 */
public class ShowcasePageModel {

    private final int titleRes;
    private final int messageRes;
    private final Target target;

    public ShowcasePageModel(int titleRes, int messageRes, Target target) {
        this.titleRes = titleRes;
        this.messageRes = messageRes;
        this.target = target;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getMessageRes() {
        return messageRes;
    }

    /**
     * @return the target or <code>null</code> for a page that points nowhere.
     */
    public Target getTarget() {
        return target;
    }
}
