package com.novell.admin.pwdpolicy;

import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.sharedcontentv1.SharedUtil;
import com.novell.application.console.snapin.ObjectEntry;

import java.util.Comparator;

/** Wraps a challenge set object for listing and sorting.
*/
public class ChallengeSet implements Comparator 
{
    /**
     * Sort-by and sort-order values share numbers, so 1 means container or ascending. They live in
     * separate fields and are never compared across kinds.
     */
    public static final int SORT_BY_NAME = 0;
    public static final int SORT_BY_CONTAINER = 1;
    public static final int SORT_ASCENDING = 1;
    public static final int SORT_DESCENDING = 2;

    private ObjectEntry m_challengeSetOE;
    private NDSNamespace m_ndsNS;
    private String m_dn;
    private String m_name;
    private String m_parentDN;
    private int m_sortBy;
    private int m_sortOrder;

    /**
     * The ChallengeSet constructor.
     *
     * @param challengeSetOE the ChallengeSet's ObjectEntry object
     */
    public ChallengeSet(ObjectEntry challengeSetOE) {
        super();
        m_challengeSetOE = challengeSetOE;
        m_ndsNS = (NDSNamespace)m_challengeSetOE.getObjectType().getNamespace();
        // Null means not yet read; each getter fetches the value on first use and caches it.
        m_dn = null;
        m_name = null;
        m_parentDN = null;
        m_sortBy = SORT_BY_NAME;
        m_sortOrder = SORT_ASCENDING;
    }

    /**
     * The required interface to the Comparator interface class.
     *
     * @param firstObj the first object
     * @param secondObj the second object
     * @return an integer value indicating which object is greater
     */
    public int compare(Object firstObj, Object secondObj) {
        // The sort settings come from firstObj, not this, so any instance can serve as the
        // comparator provided every entry carries the same settings. Names or parent DNs are
        // compared with SharedUtil's collator, and descending flips the sign.
        int comparisonResult = 0;
        ChallengeSet firstChallengeSet = (ChallengeSet)firstObj;
        ChallengeSet secondChallengeSet = (ChallengeSet)secondObj;

        switch (firstChallengeSet.getSortBy()) {
            case SORT_BY_CONTAINER: {
                comparisonResult = SharedUtil.getCollator().compare(firstChallengeSet.getParentDN(),
                                                                secondChallengeSet.getParentDN());
                break;
            }
            case SORT_BY_NAME:
            default: {
                comparisonResult = SharedUtil.getCollator().compare(firstChallengeSet.getName(),
                                                                secondChallengeSet.getName());
                break;
            }
        }

        if (firstChallengeSet.getSortOrder() == SORT_DESCENDING) {
            comparisonResult *= -1;
        }
        
        return comparisonResult;
    }

    /**
     * Gets the ChallengeSet object distinguished name.
     *
     * @return the ChallengeSet's DN
     */
    public String getDN() {
        if (m_dn == null) {
            // A null result is not cached and is fetched again on the next call.
            m_dn = m_ndsNS.getUnrootedName(m_challengeSetOE);
        }
        return m_dn;
    }

    /**
     * Gets the ChallengeSet object name.
     *
     * @return the ChallengeSet's object name
     */
    public String getName() {
        if (m_name == null) {
            m_name = m_challengeSetOE.getName();
        }
        return m_name;
    }

    /**
     * Gets the ChallengeSet object's parent dn.
     *
     * @return the ChallengeSet's parent DN
     */
    public String getParentDN() {
        if (m_parentDN == null) {
            m_parentDN = m_ndsNS.getUnrootedName(m_challengeSetOE.getParent());
        }
        return m_parentDN;
    }

    /**
     * What type to sort by.
     *
     * @return the sort by type.
     */
    public int getSortBy() {
        return m_sortBy;
    }

    /**
     * Get the sort order.
     *
     * @return the sort order
     */
    public int getSortOrder() {
        return m_sortOrder;
    }

    /**
     * Set the sort by type for the ChallengeSet information.
     *
     * @param sortBy the string value for the sort by type
     */
    public void setSortBy(String sortBy) {
        // Anything but "container" (case-insensitive) sorts by name; sortBy must not be null.
        m_sortBy = SORT_BY_NAME;
        if (sortBy.equalsIgnoreCase("container")) {
            m_sortBy = SORT_BY_CONTAINER;
        }
    }

    /**
     * Set the sort order for ChallengeSet objects.
     *
     * @param sortOrder the string value for the sort order
     */
    public void setSortOrder(String sortOrder) {
        // Anything but "descending" (case-insensitive) sorts ascending; sortOrder must not be
        // null.
        m_sortOrder = SORT_ASCENDING;
        if (sortOrder.equalsIgnoreCase("descending")) {
            m_sortOrder = SORT_DESCENDING;
        }
    }
}
