package com.vmware.o11n.web.policy.model;

import com.vmware.o11n.web.common.model.Linkable;

import javax.xml.bind.annotation.XmlTransient;

/**
 * The list of policies
 */
@XmlTransient
public class WsPolicyList extends Linkable {
}
