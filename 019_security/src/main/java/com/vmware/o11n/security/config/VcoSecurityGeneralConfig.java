/*
 * Spring configuration that builds the shared SSO beans: the settings, a cache over those
 * settings, the admin, configuration and keystore services, and a session key factory seeded with
 * the SSO solution principal read from the cache. Calls between bean methods go through Spring's
 * configuration proxy, so ssoCache() and ssoSettings() resolve to the same singletons each time.
 * The bean factory arrives through BeanFactoryAware and is used to fetch the lookup service only
 * when the cafe profile is active.
 */
package com.vmware.o11n.security.config;

import com.vmware.o11n.security.services.ILookupService;
import com.vmware.o11n.security.services.ISsoAdminService;
import com.vmware.o11n.security.services.ISsoConfigurationService;
import com.vmware.o11n.security.services.ISsoKeystoreService;
import com.vmware.o11n.security.services.SsoAdminService;
import com.vmware.o11n.security.services.SsoConfigurationService;
import com.vmware.o11n.security.services.SsoKeystoreService;
import com.vmware.o11n.security.services.TenantResolver;
import com.vmware.o11n.security.session.SessionKeyFactory;
import com.vmware.o11n.security.sso.SSOCache;
import com.vmware.o11n.security.sso.SSOSettings;
import com.vmware.o11n.security.support.SessionKeyFactoryImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

@Configuration
public class VcoSecurityGeneralConfig implements BeanFactoryAware {
    private static final Logger LOGGER = LoggerFactory.getLogger(VcoSecurityGeneralConfig.class);
    @Autowired
    private Environment environment;
    private BeanFactory beanFactory;
    @Autowired
    private TenantResolver tenantResolver;

    @Bean
    public SSOSettings ssoSettings() {
        // Under the cafe profile, the settings take the lookup service from the bean factory,
        // which Spring sets through setBeanFactory before any bean is created. Outside that
        // profile no lookup service is requested, so none needs to be defined.
        if (environment.acceptsProfiles("cafe")) {
            SSOSettings ssoSettings = new SSOSettings();
            ILookupService service = beanFactory.getBean(ILookupService.class);
            ssoSettings.setLookupService(service);
            return ssoSettings;
        }
        return new SSOSettings();
    }

    @Bean
    public SessionKeyFactory sessionKeyFactory() {
        // falls back to an empty solution principal if it can't be read
        String ssoSolution = null;
        try {
            ssoSolution = ssoCache().getSSOSolutionPrincipal();
        } catch (Throwable th) {
            LOGGER.warn("Error while trying to read sso solution principal: " + th.getLocalizedMessage());
            LOGGER.trace(th.getMessage(), th);
            ssoSolution = "";
        }
        return new SessionKeyFactoryImpl(ssoSolution);
    }

    @Bean
    public SSOCache ssoCache() {
        return new SSOCache(ssoSettings());
    }

    @Bean
    public ISsoAdminService ssoAdminService() {
        return new SsoAdminService(ssoCache());
    }

    @Bean
    public ISsoConfigurationService ssoConfigurationService() {
        return new SsoConfigurationService(ssoCache(), ssoSettings());
    }

    @Bean
    public ISsoKeystoreService ssoKeystoreService() {
        return new SsoKeystoreService();
    }

    @Override
    public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
        this.beanFactory = beanFactory;
    }
}
