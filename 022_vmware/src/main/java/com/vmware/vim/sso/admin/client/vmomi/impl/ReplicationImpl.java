/*
 * Adapts the SDK Replication interface to a ReplicationService binding by wrapping each of its two
 * service calls in an anonymous VmomiClientCommand, which is run through
 * executeEnsuringDomainErrorIs with NotAuthenticatedException.class. Export turns the binding's
 * result into an InputStream with VmodlTypeConversions.fromEvdatix. Import rejects a null stream,
 * converts it to a Binary first and only then sends it.
 */
package com.vmware.vim.sso.admin.client.vmomi.impl;

import com.vmware.vim.binding.sso.admin.ReplicationService;
import com.vmware.vim.binding.sso.fault.InternalFault;
import com.vmware.vim.binding.sso.fault.InvalidCredentials;
import com.vmware.vim.binding.sso.fault.NoPermission;
import com.vmware.vim.binding.sso.fault.NotAuthenticated;
import com.vmware.vim.binding.vmodl.Binary;
import com.vmware.vim.binding.vmodl.fault.InvalidArgument;
import com.vmware.vim.binding.vmodl.fault.NotSupported;
import com.vmware.vim.sso.admin.Replication;
import com.vmware.vim.sso.admin.exception.NoPermissionException;
import com.vmware.vim.sso.admin.exception.NotAuthenticatedException;
import com.vmware.vim.sso.admin.impl.util.ValidateUtil;
import com.vmware.vim.sso.admin.impl.util.VmodlTypeConversions;

import java.io.IOException;
import java.io.InputStream;

final class ReplicationImpl implements Replication {

   private final ReplicationService _service;

   public ReplicationImpl(ReplicationService service) {

      // The check runs only when assertions are enabled. Without them a null service is stored,
      // and the first call on it fails with NullPointerException.
      assert service != null;
      _service = service;
   }

   @Override
   public InputStream exportFullState() throws NotAuthenticatedException,
         NoPermissionException, UnsupportedOperationException,
         com.vmware.vim.sso.admin.exception.InternalError {

      return new VmomiClientCommand<InputStream>() {

         @Override
         public InputStream actionCommand() throws NotAuthenticated,
               NoPermission, InvalidCredentials, NotSupported, InternalFault {

            return VmodlTypeConversions.fromEvdatix(_service.exportFullState());
         }
      }.executeEnsuringDomainErrorIs(NotAuthenticatedException.class);
   }

   @Override
   public void importFullState(InputStream fullState)
         throws NotAuthenticatedException, NoPermissionException, IOException,
         UnsupportedOperationException, IllegalArgumentException,
         com.vmware.vim.sso.admin.exception.InternalError {

      ValidateUtil.validateNotNull(fullState, "Imported state");
      // The stream is converted before the command is built, so actionCommand, whose throws clause
      // has no IOException, only sends data that is already converted. binary is final so the
      // anonymous class can capture it.
      final Binary binary = VmodlTypeConversions.toEvdatix(fullState);

      new VmomiClientCommand<Void>() {

         @Override
         public Void actionCommand() throws NotAuthenticated, NoPermission,
               InvalidCredentials, NotSupported, InvalidArgument, InternalFault {

            _service.importFullState(binary);
            // Void allows only null as a return value.
            return null;
         }
      }.executeEnsuringDomainErrorIs(NotAuthenticatedException.class);
   }
}
