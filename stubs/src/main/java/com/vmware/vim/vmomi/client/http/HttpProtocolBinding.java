// Stand-in for the SOAP client HTTP binding contract.
package com.vmware.vim.vmomi.client.http;

import com.vmware.vim.vmomi.client.common.ProtocolBinding;

import java.util.concurrent.Executor;

/**
 * A protocol binding over HTTP; exposes its configuration.
 */
public interface HttpProtocolBinding extends ProtocolBinding {

    HttpConfiguration getConfiguration();

    Executor getExecutor();

    HttpConfiguration.CompressionSupport getServerCompressionSupport();

    Object getImpl();
}
