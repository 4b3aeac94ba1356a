/*
 * An empty Spring configuration class, so it defines no beans.
 */
package com.tngtech.confluence.plugins.tableenhancer.spring;

import org.springframework.context.annotation.Configuration;

@Configuration
public class AppBeans {

}
