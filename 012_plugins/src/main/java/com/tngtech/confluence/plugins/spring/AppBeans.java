/*
 * Spring configuration that supplies one ImageWriterService bean, created with its no-argument
 * constructor, so other components can have it injected.
 */
package com.tngtech.confluence.plugins.spring;

import com.tngtech.confluence.plugins.ImageWriterService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class AppBeans {

    @Bean
    public ImageWriterService imageWriterService() {
        return new ImageWriterService();
    }

}
