// Stand-in for Atlassian's com.atlassian.confluence.json.parser.JSONObject, on org.json.
package com.atlassian.confluence.json.parser;

public class JSONObject extends org.json.JSONObject {
}
