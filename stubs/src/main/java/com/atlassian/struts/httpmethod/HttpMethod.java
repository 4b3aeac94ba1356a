// Stand-in for Atlassian's com.atlassian.struts.httpmethod.HttpMethod.
package com.atlassian.struts.httpmethod;

public enum HttpMethod {
    GET
}
