package com.vmware.licensecheck;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;

/**
 * LicenseAttributes represents the result of a licensecheck transaction. This
 * class may be populated from two sources. The first source is the dormant
 * license file parser, which supplies information about the DLF itself; this
 * information does not pertain to the "soft" attributes of the serial number.
 * The second source is the serial number checker, which will fill in the
 * "softer" attributes of the nearly completed license; buitl from the serial
 * number. This class is intended to (for the most part) hide both of these
 * sources of data to clients.
 * 
 * 
 */
public class LicenseAttributes {

    /* various properties pulled from the dlf */
    private String productName;
    private String licenseVersion;
    private String licenseType;
    private String licenseEdition;
    private String epoch;
    private Calendar epochDate;
    private String hash;
    private String data;
    private String dataHash;
    private String path;
    private HashMap<String, String> extendedAttributes;

    /* various properties pulled from the serial number */
    private String serial;
    private int version;
    private int batchId;
    private int unitId;
    private int issue;
    private Calendar issueDate;
    private int expiration;
    private Calendar expirationDate;
    private int subscription;
    private int support;
    private int count;
    private boolean[] addons;
    private int option;

    /* policy */
    private boolean _floatingEval;
    /**
     * _handle is set only for a floating evaluation. It holds the first-use date keyed by the DLF
     * hash.
     */
    private LicenseHandle _handle;

    /**
     * constructor
     */
    public LicenseAttributes() {
    }

    /* getters & setters */
    
    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getLicenseVersion() {
        return licenseVersion;
    }

    public void setLicenseVersion(String licenseVersion) {
        this.licenseVersion = licenseVersion;
    }

    public String getLicenseType() {
        return licenseType;
    }

    public void setLicenseType(String licenseType) {
        this.licenseType = licenseType;
    }

    public String getEpoch() {
        return epoch;
    }

    public Calendar getEpochDate() throws DLFException {
        // The epoch is parsed lazily as a date-only string and cached. A later setEpoch does not
        // refresh the cached value.
        if (this.epochDate == null) {
            epochDate = ExpirationDateHelper.stringToCalendar(this.epoch,ExpirationDateHelper.EPOCH_DATE_FORMAT);
        }
        return(epochDate);
    }

    public void setEpoch(String epoch) {
        this.epoch = epoch;
    }

    public String getLicenseEdition() {
        return licenseEdition;
    }

    public void setLicenseEdition(String licenseEdition) {
        this.licenseEdition = licenseEdition;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getDataHash() {
        return dataHash;
    }

    public void setDataHash(String dataHash) {
        this.dataHash = dataHash;
    }

    public HashMap<String, String> getExtendedAttributes() {
        return this.extendedAttributes;
    }

    public void setExtendedAttributes(HashMap<String, String> extendedAttributes) {
        this.extendedAttributes = extendedAttributes;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return this.path;
    }

    public void setOption(String option) {
        // Non-numeric text throws NumberFormatException. option is a bit set tested against the
        // DLFConstants flags.
        this.option = Integer.parseInt(option);
    }

    public int getOption() {
        return this.option;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getSerial() {
        return this.serial;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getVersion() {
        return this.version;
    }

    public void setBatchId(int batchId) {
        this.batchId = batchId;
    }

    public int getBatchId() {
        return this.batchId;
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    public int getUnitId() {
        return this.unitId;
    }

    
    public void setIssue(int issue) {
        this.issue = issue;
    }

    public int getIssue() {
        return this.issue;
    }
    
    public Calendar getIssueDate() throws DLFException {
        // Cached on first use. For a floating evaluation, addSerialAttributes presets this to the
        // first-use date, replacing epoch plus issue.
        if (issueDate == null) {
            issueDate = ExpirationDateHelper.calcIssueDate(this.epoch,this.issue);
        }
        return(issueDate);
    }

    public void setExpiration(int expiration) {
        this.expiration = expiration;
    }

    public int getExpiration() {
        return this.expiration;
    }
    
    public Calendar getExpirationDate() throws DLFException {

        if (expiration == 0) {
            // lifetime license
            return (null);
        }

        if (expirationDate == null) {
            
            if (_floatingEval) {

                // The start date is looked up by the DLF hash, so every serial applied to the same
                // DLF shares one start date.
                String issueDateString = _handle.lookup(hash);

                if (issueDateString == null) {
                    throw new DLFException("floating eval but starting date not set!");
                }

                // The issue offset is 0 because the clock starts at first use. For example,
                // expiration 2 expires 60 days after that date.
                expirationDate = ExpirationDateHelper.getExpirationDate(issueDateString, 0, expiration);
                
            } else {
                expirationDate = ExpirationDateHelper.getExpirationDate(this.epoch,this.issue,this.expiration);
            }
        }

        return (expirationDate);
        
    }

    /**
     * This reads the cached expirationDate, which stays null, and so not expired, until
     * getExpirationDate has been called.
     */
    public boolean isExpired() {
        if (expiration == 0) {
            return (false); 
        } else {
            return (ExpirationDateHelper.hasExpired(this.expirationDate));
        }
    }

    /**
     * True for any nonzero expiration, whether or not the date has already passed.
     */
    public boolean isExpiring() {
        if (expiration == 0) {
            // lifetime license
            return (false);
        } else {
            return (true);
        }
    }

    public void setSubscription(int subscription) {
        this.subscription = subscription;
    }

    public int getSubscription() {
        return this.subscription;
    }

    public void setSupport(int support) {
        this.support = support;
    }

    public int getSupport() {
        return this.support;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return this.count;
    }

    public void setAddons(boolean[] addons) {
        this.addons = addons;
    }

    public boolean[] getAddons() {
        return this.addons;
    }

    /* various methods  */
    
    // at this point in the transaction, we've got the attributes from the 
    // dlf; now we need to add the attributes from the sn.
    public void addSerialAttributes(LicenseAttributes snAttributes, LicenseHandle handle) {
        // Must run after option has been set from the DLF, because the floating-eval test below
        // reads this.option.
        String serial = snAttributes.getSerial();
        int version = snAttributes.getVersion();
        int batchId = snAttributes.getBatchId();
        int unitId = snAttributes.getUnitId();
        int issue = snAttributes.getIssue();
        int expiration = snAttributes.getExpiration();
        int subscription = snAttributes.getSubscription();
        int support = snAttributes.getSupport();
        int count = snAttributes.getCount();
        boolean[] addons = snAttributes.getAddons();
        
        setSerial(serial);
        setVersion(version);
        setBatchId(batchId);
        setUnitId(unitId);
        setIssue(issue);
        setExpiration(expiration);
        setSubscription(subscription);
        setSupport(support);
        setCount(count);
        setAddons(addons);

        /* check for floating eval policy */
        if ((this.option & DLFConstants.LICENSECHECK_OPTION_FLOAT) != 0) {
             
            // A floating evaluation needs the float option, no fixed issue offset and a positive
            // expiration.
            if (issue == 0 && expiration > 0) {
                _floatingEval = true;
                _handle = handle;
            }
        }

        if (_floatingEval) {

            // On the first call the current time is stored under the DLF hash as the start date.
            // Later calls reuse that stored date.
            String todayS = _handle.lookup(hash);
            
            if (todayS == null) {
                /* first time we've seen this; todayS is null; set and proceed */
                todayS = ExpirationDateHelper.getTodayString();
                _handle.insert(hash, todayS);
            }

            try {
                issueDate = ExpirationDateHelper.stringToCalendar(todayS, ExpirationDateHelper.EVAL_DATE_FORMAT);
            } catch (DLFException e) { 
                // ignored; the issue date stays as it was
            }

        }

    }

    /* enabled features are stored as an option in the dlf with the "enable"
     * keyword; the implementation looks like: 
     *  enable=feature1,feature2,feature3
     */
    public String[] getEnabledFeatures() {

        // The value is split on commas without trimming, so "a, b" gives "a" and " b". Returns
        // null when there are no extended attributes or no enable key.
        String[] result = null;

        if (extendedAttributes != null) {
            String enableString = extendedAttributes.get("enable");
            if (enableString != null) {
                result = enableString.split(",");
            }
        }

        return (result);
    }

    /* addons are stored as an option in the dlf with the "addon" keyword; the
     * complete list of addons is reverse encoded into the serial number. when
     * the user applies a serial number to a dlf, all addons that are in the dlf
     * but not in the sn are excluded from the user's product. the call to
     * getAddonFeatures() should be made *after* the user has entered a serial
     * number; otherwise, all addon features will be excluded.
     */
    public String[] getAddonFeatures() throws DLFException {

        // Positions matter: addon name i is kept only when addons[i] is true. For example, "x,y,z"
        // with {true,false,true} gives {"x","z"}. The result is null, not an empty array, when
        // nothing applies.
        String[] result = null;

        if (extendedAttributes != null && addons != null) {

            String addonString = extendedAttributes.get("addon");

            if (addonString != null) {

                String[] possibleAddons = addonString.split(",");

                // At most 5 addon names are accepted. The addons array must have at least as many
                // entries as there are names.
                if (possibleAddons.length > 5) {
                	throw(new DLFException("too many addons defined in DLF: " + this.path));
                }

                Vector<String> addonsWeHave = new Vector<String>();

                for (int i = 0; i < possibleAddons.length; i++) {
                    if (addons[i]) {
                        addonsWeHave.add(possibleAddons[i]);
                    }
                }

                if (!addonsWeHave.isEmpty()) {
                	result = addonsWeHave.toArray(new String[addonsWeHave.size()]);
                }

            }

        }

        return (result);

    }

}
