package com.tngtech.atlassian.compat.common.content;

/**
 * This interface describes methods for managing a page.
 * It is a part of the compatibility layer.
 *
 */

public interface CustomPageManager {

	/**
	 * Method for getting the body of a page without markup
	 *
	 * @param id the id of the page
	 * @return the body of the page as a string without markup
	 */
	public String getBodyAsStringWithoutMarkupFromPageId(Long id);

	/**
	 * Method for getting the body of a page without markup
	 *
	 * @param spaceKey the key of the space the page is located in
	 * @param pageTitle the title of the page
	 * @return the body of the page as a string without markup
	 */
	public String getBodyAsStringWithoutMarkupFromSpaceAndPageName(String spaceKey, String pageTitle);

}
