package com.tngtech.atlassian.compat.common.context;

/**
 * This interface describes methods for managing an HTTPContextService.
 * It is a part of the compatibility layer.
 */

public interface StaticHttpContextService {

    /**
     * @return whether there is a current request
     */
    Boolean hasRequest();

    /*
     * Returns the value of a request parameter as a String, or null if the parameter does not exist.
     *
     * <p>You should only use this method when you are sure the parameter has only one value. If the parameter might have more than one value, use getParameterValues.
     * If you use this method with a multivalued parameter, the value returned is equal to the first value in the array returned by getParameterValues.
     *
     * @param name - a String specifying the name of the parameter
     * @return	a String representing the single value of the parameter
     */
    String getParameter(String name);

    /**
     * Returns an array of String objects containing all of the values the given request parameter has, or null if the parameter does not exist.
     *
     * <p>If the parameter has a single value, the array has a length of 1.
     *
     * @param name - a String containing the name of the parameter whose value is requested
     * @return an array of String objects containing the parameter's values
     */
    String[] getParameterValues(String name);
}
