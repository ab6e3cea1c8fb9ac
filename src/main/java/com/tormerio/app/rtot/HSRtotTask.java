/*
 * Immutable record of one task assignment from a server response: the task name, test id and
 * content id, plus the content JSON the id was read from. toString joins all four fields into one
 * line for logging.
 */
package com.tormerio.app.rtot;

import org.json.JSONObject;

class HSRtotTask {
    private final String taskName;
    private final String testId;
    private final String contentId;
    private final JSONObject contentJSON;

    HSRtotTask(String taskName, String testID, String contentID, JSONObject content) {
        this.taskName = taskName;
        this.testId = testID;
        this.contentId = contentID;
        this.contentJSON = content;
    }

    String getTaskName() {
        return taskName;
    }

    String getTestId() {
        return testId;
    }

    String getContentId() {
        return contentId;
    }

    /**
     * Returns the stored object itself, so a caller that changes it also changes this task's
     * content.
     */
    JSONObject getContentJSON() {
        return contentJSON;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("taskName=").append(taskName);
        sb.append(" testId=").append(testId);
        sb.append(" contentId=").append(contentId);
        sb.append(" contentJSON=").append(contentJSON);
        return sb.toString();
    }
}
