// Stand-in for Atlassian's com.atlassian.confluence.core.ConfluenceActionSupport: action messages,
// field errors and i18n texts of an action.
package com.atlassian.confluence.core;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;

import standin.host.I18n;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ConfluenceActionSupport implements Serializable {
    public static final String SUCCESS = "success";
    public static final String INPUT = "input";

    private final List<String> actionMessages = new ArrayList<>();
    private final Map<String, List<String>> fieldErrors = new LinkedHashMap<>();

    public String execute() throws Exception {
        return SUCCESS;
    }

    public String doDefault() throws Exception {
        return INPUT;
    }

    public void validate() {
    }

    public void addActionMessage(String message) {
        actionMessages.add(message);
    }

    public Collection<String> getActionMessages() {
        return actionMessages;
    }

    public void addFieldError(String fieldName, String message) {
        fieldErrors.computeIfAbsent(fieldName, f -> new ArrayList<>()).add(message);
    }

    public Map<String, List<String>> getFieldErrors() {
        return fieldErrors;
    }

    public boolean hasErrors() {
        return !fieldErrors.isEmpty();
    }

    /**
     * Looks the text up in the JVM default locale, where Confluence's action uses the current
     * user's locale.
     */
    public String getText(String key) {
        return I18n.getText(Locale.getDefault(), key);
    }

    public String getText(String key, Object[] args) {
        return I18n.getText(Locale.getDefault(), key, args);
    }

    public ConfluenceUser getAuthenticatedUser() {
        return AuthenticatedUserThreadLocal.get();
    }
}
