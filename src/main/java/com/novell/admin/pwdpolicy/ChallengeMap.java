/*
 * Moves challenge-set settings between three forms: HTTP request parameters from the editing
 * pages, Properties handed to the display layer, and the three directory attributes of a
 * challenge-set object (count of random questions, required-questions XML, random-questions XML).
 * The get...Data methods each return a HashMap keyed by those attribute names. store writes such a
 * map onto an NSObject fetched with getNSObject, and the two show methods copy either a map or an
 * object's attributes back into Properties under the request parameter names. buildXML assembles
 * question XML by string concatenation from numbered form fields, and getSelectedQuestions prunes
 * a posted XML string to its selected entries. showList searches a container for challenge sets
 * and appends one element per result to a DOM document.
 */
package com.novell.admin.pwdpolicy;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.AttributeDefinition;
import com.novell.admin.ns.ComponentCreationException;
import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.NamespaceException;
import com.novell.admin.ns.ObjectAttribute;
import com.novell.admin.ns.ValueComponent;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.ns.nds.NDSSyntax;
import com.novell.admin.sharedcontentv1.SharedUtil;
import com.novell.admin.sharedcontentv1.SharedXMLUtil;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.application.console.snapin.ObjectEntryEnumeration;
import com.novell.application.console.snapin.ResultModifier;
import com.novell.application.console.snapin.ResultModifierFilterEntry;
import com.novell.application.console.snapin.SnapinVetoException;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;
import com.novell.xml.dom.DocumentFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds only constants; each method reads nothing but its arguments.
 */
public class ChallengeMap {
    /**
     * Suffixes joined to a question id to name its length fields, so question RequiredQ1 reads its
     * limits from RequiredQ1MaxLen and RequiredQ1MinLen.
     */
    private final static String Q_MAX_LEN_APPENDAGE = "MaxLen";

    private final static String Q_MIN_LEN_APPENDAGE = "MinLen";

    /**
     * Request and Properties names: ChallengeSetDN carries the selected object, Random_Num the
     * count of random questions to ask, the two *_Questions names the serialized question XML, and
     * TotalRequired and TotalRandom how many numbered question fields buildXML reads.
     */
    private final static String PARAM_CHLG_SET_DN = "ChallengeSetDN";

    private final static String PARAM_NUM_RANDOM_QUESTIONS = "Random_Num";

    private final static String PARAM_REQUIRED_QUESTIONS = "Required_Questions";

    private final static String PARAM_RANDOM_QUESTIONS = "Random_Questions";

    private final static String PARAM_TOTAL_REQUIRED = "TotalRequired";

    private final static String PARAM_TOTAL_RANDOM = "TotalRandom";

    /**
     * Placed between the list name and the 1-based index to form question field ids such as
     * RandomQ3.
     */
    private final static String STR_Q = "Q";

    /**
     * Fragments that buildXML concatenates into question XML instead of building a DOM; attribute
     * values pass through escapeAttribute and question text through cdataContent before being
     * placed between them.
     */
    private final static String STR_CLOSE_TAG = ">";

    private final static String STR_TAG_QUESTION_START = "<Question";

    private final static String STR_TAG_QUESTION_END = "</Question>";

    private final static String STR_TAG_QUESTION_DEF_USER = "<UserDefined";
    
    private final static String STR_ATTR_MAX_LENGTH = " MaxLength=\"";

    private final static String STR_ATTR_MIN_LENGTH = " MinLength=\"";

    private final static String STR_CLOSE_SINGLE = "/>";

    private final static String STR_TAG_ADMIN_DEF_Q_END = "</AdminDefined>";

    private final static String CDATA_START = "<![CDATA[";

    private final static String CDATA_END = "]]>";

    /**
     * A numbered question field holding exactly this value stands for a user-defined slot rather
     * than question text, and a NewQDefType with this value makes the new question user-defined.
     */
    private final static String PARAM_USER_DEFINED = "UserDefined";

    /**
     * Names of the raw property-page fields read by getPropertyPageData; Required and Random also
     * serve as the where argument of buildXML and buildDefaultXML, which prefix field ids and root
     * tags with them.
     */
    private final static String PARAM_NUM_ASK = "NumRandomToAsk";

    private final static String PARAM_REQUIRED = "Required";

    private final static String PARAM_RANDOM = "Random";

    /**
     * Fields describing a question added in the same request: its list (NewQType), whether it is
     * user-defined (NewQDefType), its limits and its text.
     */
    private final static String PARAM_NEW_QTYPE = "NewQType";

    private final static String PARAM_NEW_QDEF_TYPE = "NewQDefType";

    private final static String PARAM_NEW_Q_MAX_LEN = "NewQMaxLen";

    private final static String PARAM_NEW_Q_MIN_LEN = "NewQMinLen";

    private final static String PARAM_NEW_Q = "NewQuestion";

    /**
     * Directory attribute names of a challenge-set object; they double as the keys of every map
     * returned here and consumed by store and the map-based show.
     */
    private static final String KEY_CHALLENGE_SET = "nsimChallengeSet";

    private static final String KEY_NUMBER_RANDOM_QUESTIONS = "nsimNumberRandomQuestions";

    private static final String KEY_REQUIRED_QUESTIONS = "nsimRequiredQuestions";

    private static final String KEY_RANDOM_QUESTIONS = "nsimRandomQuestions";

    /**
     * Bundle key whose value becomes the xml:lang attribute of each sample question's display
     * element.
     */
    private final static String ECOURSES_LANG_STR = "PwdPolicy.Lang";

    /**
     * Name passed to the authentication broker to get the namespace root entry; ECOURSES_MODIFIER
     * names the ResultModifier built in showList.
     */
    private final static String ECOURSES_NAMESPACE = "NDSNamespace";

    private final static String ECOURSES_MODIFIER = "SearchModifier";

    /**
     * Names of the root attributes and per-object elements written by showList.
     */
    private final static String ATTR_CONTAINER_DN = "container-dn";

    private final static String ATTR_SEARCH_SUB_CONTAINERS = "search-sub-containers";

    private final static String ELEMENT_OBJECT = "object";

    private final static String ATTR_NAME = "name";

    private final static String ELEMENT_DN = "DN";

    private final static String ELEMENT_PARENT_DN = "parent-dn";

    /**
     * Bundle keys for sample question texts, such as PwdPolicy.ChallengeSet.SampleQ1; Q1 seeds the
     * required list and Q2 to Q4 seed the random list.
     */
    private final static String BUNDLE_NAME_CS = "PwdPolicy.ChallengeSet";

    private final static String BUNDLE_NAME_SAMPLE_Q1 = BUNDLE_NAME_CS
            + "." + "SampleQ1";

    private final static String BUNDLE_NAME_SAMPLE_Q2 = BUNDLE_NAME_CS
            + "." + "SampleQ2";

    private final static String BUNDLE_NAME_SAMPLE_Q3 = BUNDLE_NAME_CS
            + "." + "SampleQ3";

    private final static String BUNDLE_NAME_SAMPLE_Q4 = BUNDLE_NAME_CS
            + "." + "SampleQ4";

    private final static String STR_TAG_QUESTION_DEF_ADMIN = "<AdminDefined>";

    /**
     * Length limits for the required list's UserDefined element and for every sample Question
     * element, in either list.
     */
    private final static String STR_Q_MAX_LEN_DEFAULT = "255";
    private final static String STR_Q_MIN_LEN_DEFAULT = "2";

    /**
     * Length limits for the random list's UserDefined element only; sample questions in the random
     * list still get 255 and 2.
     */
    private final static String STR_Q_MAX_LEN_DEFAULT_RANDOM = "128";
    private final static String STR_Q_MIN_LEN_DEFAULT_RANDOM = "4";

    public ChallengeMap()
    {
        this("UTF-8");
    }

    public ChallengeMap(String charEncoding)
    {
    }

    /**
     * Returns a one-entry map that pairs the nsimChallengeSet key with the posted ChallengeSetDN
     * value.
     */
    public Object getObjData( HttpServletRequest req )
    {
        HashMap dataMap = new HashMap();
        dataMap.put(KEY_CHALLENGE_SET, PolicyUtil.getParameter(req, PARAM_CHLG_SET_DN));

        return dataMap;
    }

    /**
     * Gathers an edit form into attribute-keyed values ready for store: the random count is copied
     * as posted, while each question list is rebuilt as XML from its numbered fields plus any
     * question being added.
     */
    public Object getData( HttpServletRequest req )
    {
        HashMap dataMap = new HashMap();
        
        dataMap.put(KEY_NUMBER_RANDOM_QUESTIONS, PolicyUtil.getParameter(req, PARAM_NUM_RANDOM_QUESTIONS) );
        dataMap.put(KEY_REQUIRED_QUESTIONS,      buildXML(req, PARAM_REQUIRED) );
        dataMap.put(KEY_RANDOM_QUESTIONS,        buildXML(req, PARAM_RANDOM) );

        return dataMap;
    }

    /**
     * Passes the posted count and the already-serialized question XML through unchanged, keyed by
     * attribute name.
     */
    public Object getDisplayData( HttpServletRequest req, boolean isMinimal )
    {
        HashMap map = new HashMap();
        map.put(KEY_NUMBER_RANDOM_QUESTIONS, PolicyUtil.getParameter(req, PARAM_NUM_RANDOM_QUESTIONS) );
        map.put(KEY_REQUIRED_QUESTIONS,      PolicyUtil.getParameter(req, PARAM_REQUIRED_QUESTIONS) );
        map.put(KEY_RANDOM_QUESTIONS,        PolicyUtil.getParameter(req, PARAM_RANDOM_QUESTIONS) );
        return map;
    }

    /**
     * Reads the count from NumRandomToAsk rather than Random_Num, and the question XML from the
     * raw Required and Random fields.
     */
    public Object getPropertyPageData( HttpServletRequest req )
    {
        HashMap map = new HashMap();
        map.put(KEY_NUMBER_RANDOM_QUESTIONS, PolicyUtil.getParameter(req, PARAM_NUM_ASK) );

        // A missing field becomes an empty string, which store treats as a request to delete that
        // attribute when it exists.
        String temp = req.getParameter(PARAM_REQUIRED);
        if (temp == null) {
            temp = "";
        }
        map.put(KEY_REQUIRED_QUESTIONS, temp);

        temp = req.getParameter(PARAM_RANDOM);
        if (temp == null) {
            temp = "";
        }
        map.put(KEY_RANDOM_QUESTIONS, temp);

        return map;
    }

    /**
     * Like getDisplayData, except that each question list is cut down by getSelectedQuestions to
     * the entries marked selected.
     */
    public Object getRealData( HttpServletRequest req, boolean isMinimal )
    {
        HashMap map = new HashMap();

        map.put(KEY_NUMBER_RANDOM_QUESTIONS, PolicyUtil.getParameter(req, PARAM_NUM_RANDOM_QUESTIONS) );
        map.put(KEY_REQUIRED_QUESTIONS,      getSelectedQuestions(PolicyUtil.getParameter(req, PARAM_REQUIRED_QUESTIONS)));
        map.put(KEY_RANDOM_QUESTIONS,        getSelectedQuestions(PolicyUtil.getParameter(req, PARAM_RANDOM_QUESTIONS)));

        return map;
    }

    /**
     * Supplies a new challenge set's starting values: zero random questions to ask, a required
     * list with one sample question and a random list with three, with texts taken from the given
     * bundle.
     */
    public Object getDefaultData(ResourceBundle rb)
    {
        HashMap map = new HashMap();
        map.put(KEY_NUMBER_RANDOM_QUESTIONS, "0" );
                
        map.put(KEY_REQUIRED_QUESTIONS, buildDefaultXML( PARAM_REQUIRED, rb) );
        map.put(KEY_RANDOM_QUESTIONS,   buildDefaultXML( PARAM_RANDOM, rb) );
 
        return map;
    }

    public void show(Properties properties, HashMap eventData) throws Exception
    {
        String temp = (String) eventData.get(KEY_NUMBER_RANDOM_QUESTIONS);
        // The count is copied only when present and non-empty, so an existing Random_Num property
        // is otherwise left as it was; the question lists below are always written, falling back
        // to an empty string.
        if (temp != null && temp.length() > 0) {
            properties.put( PARAM_NUM_RANDOM_QUESTIONS, temp );
        }

        temp = (String) eventData.get(KEY_REQUIRED_QUESTIONS);
        if (temp != null && temp.length() > 0) {
            properties.put( PARAM_REQUIRED_QUESTIONS, temp );
        } else {
            properties.put( PARAM_REQUIRED_QUESTIONS, "" );
        }

        temp = (String) eventData.get(KEY_RANDOM_QUESTIONS);
        if (temp != null && temp.length() > 0) {
            properties.put( PARAM_RANDOM_QUESTIONS, temp );
        } else {
            properties.put( PARAM_RANDOM_QUESTIONS, "" );
        }
    }

    /**
     * Fills Properties from a directory object instead of a map; a missing count attribute becomes
     * 0 and missing question lists become empty strings.
     */
    public void show( TaskContext ctx, Properties properties, NSObject challengeSet)
    {
        ObjectAttribute oa = challengeSet.getAttribute(KEY_NUMBER_RANDOM_QUESTIONS);
        if (oa != null) {
            // Only the first value component is read, so any further values of the attribute are
            // ignored.
            String value = oa.getValueComponents().nextElement().toString();
            properties.put(PARAM_NUM_RANDOM_QUESTIONS, value);
        } else {
            properties.put(PARAM_NUM_RANDOM_QUESTIONS, "0");
        }

        oa = challengeSet.getAttribute(KEY_REQUIRED_QUESTIONS);
        if (oa != null) {
            String value = oa.getValueComponents().nextElement().toString();
            properties.put(PARAM_REQUIRED_QUESTIONS, value);
        } else {
            properties.put(PARAM_REQUIRED_QUESTIONS, "");
        }

        oa = challengeSet.getAttribute(KEY_RANDOM_QUESTIONS);
        if (oa != null) {
            String value = oa.getValueComponents().nextElement().toString();
            properties.put(PARAM_RANDOM_QUESTIONS, value);
        } else {
            properties.put(PARAM_RANDOM_QUESTIONS, "");
        }
    }

    /**
     * Modifies the Document to contain the children of challenge set objects.
     * @param ctx the task context
     * @param containerDN the dn for the container to scope to
     * @param searchSubContainers indicates searching sub containers
     * @param sortBy indicates sorting by container or name
     * @param sortOrder indicates sort ascending or descending
     * @param document the document to be modified.
     */
    public void showList( TaskContext ctx, String containerDN, boolean searchSubContainers,
                          String sortBy, String sortOrder, Document document) throws Exception
    {
        try {
            ArrayList list = new ArrayList(100); // initial capacity of 100
            Element root = document.getDocumentElement();

            // Set before the search, so these two attributes stay on the root even when the search
            // below fails and only the error is reported.
            root.setAttribute(ATTR_CONTAINER_DN, containerDN);
            root.setAttribute(ATTR_SEARCH_SUB_CONTAINERS, String.valueOf(searchSubContainers));
                        
            // The namespace comes from the root entry that the authentication broker hands out,
            // the same lookup getNSObject uses.
            final ObjectEntry root_oe = (ObjectEntry)ctx.getAuthenticationBroker().getAPIObject(ECOURSES_NAMESPACE);
            final NDSNamespace ns = (NDSNamespace)root_oe.getNamespace();

            // The modifier always includes subclasses and includes sub-containers only when
            // requested, and carries a filter entry labelled * that names the nsimChallengeSet
            // attribute.
            ResultModifier resultModifier = new ResultModifier(ECOURSES_MODIFIER);
            resultModifier.setSubContainerSearch(searchSubContainers);
            resultModifier.setIncludeSubClasses(true);
            
            String filterLabel = "*";
            String filterAttributes[] = { "nsimChallengeSet" };
            ResultModifierFilterEntry rmfe = new ResultModifierFilterEntry(filterLabel, filterAttributes);
            resultModifier.addFilter(rmfe);
    
            // Resolves the container DN against the namespace root, then enumerates its children
            // under the modifier's rules.
            final ObjectEntry container = ns.getObjectEntry(root_oe, containerDN);
            final ObjectEntryEnumeration oee = ns.getChildren(container, resultModifier);
            
            // A null enumeration is handled like an empty one, leaving only the root attributes in
            // the document.
            while (oee != null && oee.hasMoreElements()) {
                ObjectEntry oe = oee.next();
                // Every wrapper gets the same sort settings; ChallengeSet.compare reads them from
                // its first argument, so all elements must agree for the sort to be consistent.
                ChallengeSet cs = new ChallengeSet(oe);
                cs.setSortBy(sortBy);
                cs.setSortOrder(sortOrder);
                list.add(cs);
            }

            // Sorting and output are skipped for an empty result, where list.get(0) would throw.
            int size = list.size();
            if (size > 0) {
                // The first ChallengeSet carries the chosen sort by type and order
                // and serves as the comparator for the collections sort.
                Collections.sort(list, (ChallengeSet)list.get(0));
        
                // Appends, in sorted order, one object element per challenge set holding its name,
                // DN and parent-dn, each wrapped in a CDATA section.
                for (int i = 0; i < size; i++) {
                    ChallengeSet cs = (ChallengeSet) list.get(i);

                    Element objectElement = document.createElement(ELEMENT_OBJECT);
                    root.appendChild(objectElement);
        
                    Element nameElement = document.createElement(ATTR_NAME);
                    objectElement.appendChild(nameElement);
                    nameElement.appendChild( document.createCDATASection(cs.getName()) );
        
                    Element dnElement = document.createElement(ELEMENT_DN);
                    objectElement.appendChild(dnElement);
                    dnElement.appendChild( document.createCDATASection(cs.getDN()) );
        
                    Element parentDNElement = document.createElement(ELEMENT_PARENT_DN);
                    objectElement.appendChild(parentDNElement);
                    parentDNElement.appendChild( document.createCDATASection(cs.getParentDN()) );
                }
            }
        }
        catch (Exception ex) {
            // Any failure, including a container DN that does not resolve, is reported through the
            // task context instead of being thrown; object elements appended before the failure
            // stay in the document.
            eMFrameUtils.setErrorMessage(ex, ctx);
        }

    }

    /**
     * Applies each map entry to the same-named attribute: a missing attribute with a non-empty
     * value is created, an existing one with a non-empty value has its first value replaced, an
     * existing one with an empty value is deleted, and a missing one with an empty value is left
     * alone. Every value must be a non-null String, since a null reaches value.equals and throws
     * NullPointerException. Returns true only when an existing question attribute got a different
     * value: replacing RequiredQuestions text A with B gives true, while changing the count from 2
     * to 3 or creating an attribute gives false.
     */
    public boolean store( NSObject challengeSetObject, HashMap dataToStore )
            throws NamespaceException, SPIException,
            SnapinVetoException, ComponentCreationException
    {
        boolean somethingChanged = false;

        Set keys = dataToStore.keySet();
        // Attribute definitions for new attributes are resolved against the namespace of the
        // object's own type.
        ObjectEntry nsOE = challengeSetObject.getObjectEntry();
        NDSNamespace ns = (NDSNamespace)nsOE.getObjectType().getNamespace();

        for (Iterator iter = keys.iterator(); iter.hasNext();) {
            String attrName = (String) iter.next();
            String value = (String) dataToStore.get(attrName);
            ObjectAttribute oa = challengeSetObject.getAttribute(attrName);
            // The attribute definition supplies the syntax that turns the string into a typed
            // value component.
            if (oa == null && !value.equals("")) {
                AttributeDefinition ad = ns.getAttributeDefinition(nsOE, attrName);
                NDSSyntax syntax = (NDSSyntax) ad.getSyntax();
                ValueComponent vc = syntax.createValueComponent(value);
                oa = new ObjectAttribute(ad);
                oa.addComponent(vc);
                challengeSetObject.addAttribute(oa);
            } else if (oa != null && !value.equals("")) {
                AttributeDefinition ad = oa.getAttributeDefinition();
                NDSSyntax syntax = (NDSSyntax) ad.getSyntax();
                ValueComponent vc = syntax.createValueComponent(value);
                ValueComponent ovc = (ValueComponent) oa.getValueComponents()
                        .nextElement();
                String ovcString = ovc.toString();
                // The random-question count is left out of change detection, so only differing
                // question XML counts as a change.
                if (!attrName.equals(KEY_NUMBER_RANDOM_QUESTIONS)
                        && !ovcString.equals(value)) {
                    somethingChanged = true;
                }
                // The component is replaced even when its text is unchanged.
                oa.replaceComponent(ovc, vc);
            } else if (oa != null && value.equals("")) {
                challengeSetObject.deleteAttribute(attrName);
            }
        }

        return somethingChanged;
    }

    /**
     * Resolves a DN against the namespace root and returns the object with its details loaded, the
     * form that store and the object-based show take.
     */
    public NSObject getNSObject(TaskContext ctx, String challengeSetDN)
            throws SPIException
    {
        ObjectEntry root_oe = (ObjectEntry) ctx.getAuthenticationBroker()
                .getAPIObject(ECOURSES_NAMESPACE);
        NDSNamespace namespace = (NDSNamespace) root_oe.getNamespace();
        ObjectEntry oe = namespace.getObjectEntry(root_oe, challengeSetDN);
        return namespace.getDetails(oe);
    }

    /**
    * A sample question creator which creates the desired <Question> elements.
    *
    * @param document an xml document to create or add elements to.
    * @param rb a ResourceBundle with the strings to use (language setting and question text)
    * @param rbName name of the ResourceBundle with the question string.
    * @return the element to add to the document
    */
    private Element createSampleQuestion(Document document, ResourceBundle rb, String rbName)
    {
        // The bundle supplies both the language tag and the question text; a missing key makes
        // getString throw MissingResourceException.
        String l = rb.getString(ECOURSES_LANG_STR);
        String question = rb.getString(rbName);

        // Produces a Question element with MaxLength 255 and MinLength 2 holding the text as
        // CDATA, followed by a display child that repeats the text with xml:lang set and default
        // set to true.
        Element questionElement = document.createElement("Question");
        questionElement.setAttribute("MaxLength", STR_Q_MAX_LEN_DEFAULT);
        questionElement.setAttribute("MinLength", STR_Q_MIN_LEN_DEFAULT);

        // Text of the question
        questionElement.appendChild( document.createCDATASection(question) );

        Element displayElement = document.createElement("display");
        questionElement.appendChild(displayElement);
        displayElement.setAttribute("xml:lang", l);
        displayElement.setAttribute("default", "true");
        displayElement.appendChild( document.createCDATASection(question) );

        return questionElement;
    }

    /**
     * Constructs the default XML for the required and random questions.
     * RequiredQuestions XML defaults sets MaxLength=255 MinLength=2
     * RandomQuestions XML defaults sets MaxLength=128 MinLength=4
     * 
     * @param where indicates building the XML for "Required" or otherwise
     *              for "Random" 
     * @param rb a ResourceBundle with the language and sample questions
     * @return the default XML question String
     */
    private String buildDefaultXML(String where, ResourceBundle rb)
    {
        Document document = DocumentFactory.newDocument();

        // Compared ignoring case, and any value other than Required builds the random list.
        if (where.equalsIgnoreCase(PARAM_REQUIRED)) {
            Element requiredQuestionsElement = document.createElement("RequiredQuestions");
            document.appendChild(requiredQuestionsElement);

            // Result shape: a RequiredQuestions root holding a UserDefined element with limits 255
            // and 2, then an AdminDefined element with one sample Question inside.
            Element userDefinedElement = document.createElement("UserDefined");
            requiredQuestionsElement.appendChild(userDefinedElement);
            userDefinedElement.setAttribute("MaxLength", STR_Q_MAX_LEN_DEFAULT);
            userDefinedElement.setAttribute("MinLength", STR_Q_MIN_LEN_DEFAULT);

            Element adminDefinedElement = document.createElement("AdminDefined");
            requiredQuestionsElement.appendChild(adminDefinedElement);

            Element question = createSampleQuestion( document, rb, BUNDLE_NAME_SAMPLE_Q1 );
            adminDefinedElement.appendChild(question);

         } else { // where.equalsIgnoreCase(PARAM_RANDOM)
            // Same layout under RandomQuestions, with UserDefined limits 128 and 4 and three
            // sample questions in bundle order Q2, Q3, Q4.
            Element randomQuestionsElement = document.createElement("RandomQuestions");
            document.appendChild(randomQuestionsElement);

            Element userDefinedElement = document.createElement("UserDefined");
            randomQuestionsElement.appendChild(userDefinedElement);
            userDefinedElement.setAttribute("MaxLength", STR_Q_MAX_LEN_DEFAULT_RANDOM);
            userDefinedElement.setAttribute("MinLength", STR_Q_MIN_LEN_DEFAULT_RANDOM);

            Element adminDefinedElement = document.createElement("AdminDefined");
            randomQuestionsElement.appendChild(adminDefinedElement);

            Element question = createSampleQuestion( document, rb, BUNDLE_NAME_SAMPLE_Q2 );
            adminDefinedElement.appendChild(question);
            
            question = createSampleQuestion( document, rb, BUNDLE_NAME_SAMPLE_Q3 );
            adminDefinedElement.appendChild(question);
            
            question = createSampleQuestion( document, rb, BUNDLE_NAME_SAMPLE_Q4 );
            adminDefinedElement.appendChild(question);
        }

        // Serialized back to a string because the maps and directory attributes carry question
        // lists as XML text.
        return SharedXMLUtil.serializeXMLDocument(document, false, false);
    }

    /**
     * Constructs the XML question String based on the Required or Random
     * questions specified in the parameter where.
     * 
     * @param req
     *            the request holding the question parameters
     * @param where
     *            indicates building the XML for "Required" or for
     *            "Random"
     */
    private String buildXML(HttpServletRequest req, String where)
    {
        // total is the count of numbered fields to read; it stays 0 when where is neither Required
        // nor Random.
        int total = 0;
        StringBuffer sb = new StringBuffer();
        StringBuffer questionsXML = new StringBuffer();
        StringBuffer userXML = new StringBuffer();

        // Read first because an empty or zero total is accepted only when a question is being
        // added to this same list.
        String newQType = PolicyUtil.getParameter(req, PARAM_NEW_QTYPE);

        if (where.equals(PARAM_REQUIRED)) {
            String str = PolicyUtil.getParameter(req, PARAM_TOTAL_REQUIRED );
            // Example: a TotalRequired of 0 returns an empty string unless NewQType is Required,
            // in which case no numbered field is read and the result holds only the new question;
            // any other total goes to Integer.parseInt, which throws NumberFormatException for
            // non-numeric text.
            if ((str.equals("") || str.equals("0"))){
                if (newQType.equals(PARAM_REQUIRED)) {
                    total = 0;
                } else {
                    return "";
                }
            }
            else
                total = Integer.parseInt( str );
        } else if (where.equals(PARAM_RANDOM)) {
            String str = PolicyUtil.getParameter(req, PARAM_TOTAL_RANDOM );
            if ((str.equals("") || str.equals("0"))) {
                if (newQType.equals(PARAM_RANDOM)) {
                    total = 0;
                } else {
                    return "";
                }
            }
            else
                total = Integer.parseInt( str );
        }

        for (int i = 0; i < total; i++) {
            // Ids run from 1, so a total of 2 with where Random reads RandomQ1 and RandomQ2.
            String qID = where + STR_Q + (i + 1);

            String question = req.getParameter(qID);
            // Missing or empty fields are skipped, so gaps in the numbering drop out of the XML.
            if (question != null && !question.equals("")) {
                // The marker value records a user-defined slot: only its limits are kept, as a
                // self-closed UserDefined element, collected apart from the admin questions.
                if (question.equals(PARAM_USER_DEFINED)) {
                    String maxLen = PolicyUtil.getParameter(req, qID + Q_MAX_LEN_APPENDAGE );
                    String minLen = PolicyUtil.getParameter(req, qID + Q_MIN_LEN_APPENDAGE );
                    
                    // User Defined question
                    userXML.append(STR_TAG_QUESTION_DEF_USER).append(
                            STR_ATTR_MAX_LENGTH).append(escapeAttribute(maxLen)).append("\"")
                            .append(STR_ATTR_MIN_LENGTH).append(escapeAttribute(minLen)).append(
                                    "\"").append(STR_CLOSE_SINGLE);
                    continue;
                }

                // Any other value is the question text, written as a Question element with escaped
                // MaxLength and MinLength attributes and the text inside CDATA, split by
                // cdataContent wherever it contains ]]>.
                String maxLen = PolicyUtil.getParameter(req, qID + Q_MAX_LEN_APPENDAGE );
                String minLen = PolicyUtil.getParameter(req, qID + Q_MIN_LEN_APPENDAGE );

                // Admin Defined question
                questionsXML.append(STR_TAG_QUESTION_START).append(
                        STR_ATTR_MAX_LENGTH).append(escapeAttribute(maxLen)).append("\"")
                        .append(STR_ATTR_MIN_LENGTH).append(escapeAttribute(minLen)).append("\"")
                        .append(STR_CLOSE_TAG).append(CDATA_START).append(
                                cdataContent(question)).append(CDATA_END).append(
                                STR_TAG_QUESTION_END);

            }
        }

        // If there is a new question add, include in XML
        if (where.equals(newQType)) {
            // Runs only when the new question targets this list; NewQDefType puts it in the user
            // or admin group, after the numbered questions.
            String defType = PolicyUtil.getParameter(req, PARAM_NEW_QDEF_TYPE);

            if (defType.equals(PARAM_USER_DEFINED)) {
                String maxLen = PolicyUtil.getParameter(req, PARAM_NEW_Q_MAX_LEN );
                String minLen = PolicyUtil.getParameter(req, PARAM_NEW_Q_MIN_LEN );
                userXML.append(STR_TAG_QUESTION_DEF_USER).append(
                        STR_ATTR_MAX_LENGTH).append(escapeAttribute(maxLen)).append("\"").append(
                        STR_ATTR_MIN_LENGTH).append(escapeAttribute(minLen)).append("\"").append(
                        STR_CLOSE_SINGLE);
            } else {
                String maxLen = PolicyUtil.getParameter(req, PARAM_NEW_Q_MAX_LEN );
                String minLen = PolicyUtil.getParameter(req, PARAM_NEW_Q_MIN_LEN );
                String newQuestion = PolicyUtil.getParameter(req, PARAM_NEW_Q );

                questionsXML.append(STR_TAG_QUESTION_START).append(
                        STR_ATTR_MAX_LENGTH).append(escapeAttribute(maxLen)).append("\"").append(
                        STR_ATTR_MIN_LENGTH).append(escapeAttribute(minLen)).append("\"").append(
                        STR_CLOSE_TAG).append(CDATA_START).append(cdataContent(newQuestion))
                        .append(CDATA_END).append(STR_TAG_QUESTION_END);
            }
        }

        // Now build the complete Questions XML element
        sb.append("<").append(where).append("Questions").append(
                STR_CLOSE_TAG);

        // Place user define question(s) first
        sb.append(userXML.toString());

        // followed by the admin define question(s)
        sb.append(STR_TAG_QUESTION_DEF_ADMIN).append(questionsXML.toString())
                .append(STR_TAG_ADMIN_DEF_Q_END).append("</").append(where)
                .append("Questions>");

        // Result for where Random with one user slot of limits 128 and 4 and one admin question
        // Pet? with limits 64 and 2: <RandomQuestions><UserDefined MaxLength="128"
        // MinLength="4"/><AdminDefined><Question MaxLength="64"
        // MinLength="2"><![CDATA[Pet?]]></Question></AdminDefined></RandomQuestions>. User slots
        // always come before AdminDefined, which is written even when empty.
        return sb.toString();
    }

    /**
     * Escapes the five XML special characters for use inside a double-quoted attribute; for
     * example 5"x becomes 5&quot;x. Null stays null.
     */
    private static String escapeAttribute(String value)
    {
        if (value == null)
            return null;
        // Each character is copied or replaced by its entity in input order, so an ampersand that
        // is already part of an entity is escaped again as &amp;.
        StringBuffer out = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Makes text fit inside one CDATA section that the caller opens and closes, by ending the
     * section after each ]] and reopening it before the >. Example: a]]>b becomes
     * a]]]]><![CDATA[>b, so the caller's <![CDATA[a]]]]><![CDATA[>b]]> parses back to a]]>b. Null
     * stays null.
     */
    private static String cdataContent(String text)
    {
        if (text == null)
            return null;
        StringBuffer out = new StringBuffer(text.length());
        int start = 0;
        int idx;
        while ((idx = text.indexOf(CDATA_END, start)) >= 0) {
            out.append(text.substring(start, idx)).append("]]").append(CDATA_END)
               .append(CDATA_START).append(">");
            // Scanning resumes after the terminator just handled, so each occurrence is split once
            // and the loop ends.
            start = idx + CDATA_END.length();
        }
        // Appends the tail after the last terminator, or the whole text when there was none.
        out.append(text.substring(start));
        return out.toString();
    }

    /**
     * Given the specified question String for either the required or random
     * questions, parse it to determine which questions are to be returned.
     * 
     * Uses the serialized form of the questions to determine which to return.
     * Minor changes are needed to return the correct object.
     * 
     * 
     * @param questions
     *             the question string
     * 
     */          
    private String getSelectedQuestions(String questions)
    {
        // Input that SharedUtil.hasString rejects yields an empty string without parsing.
        if (!SharedUtil.hasString(questions))
            return "";
        
        Document document = SharedXMLUtil.parseXMLDocument(questions).m_xmlDocument;
      
        document = SharedXMLUtil.cloneDocument(document);

        // An element is kept when its selected attribute is non-empty and not false in any case,
        // such as true or yes, and that attribute is then removed; otherwise the element is
        // deleted.
        NodeList userDefinedNodes = document.getElementsByTagName("UserDefined");
        if (userDefinedNodes != null) {                
            int totalUserDefined = userDefinedNodes.getLength();
            // This doesn't make a tremendous amount of sense because it suggests you
            // can have multiple UserDefined elements and there is nothing in the doc 
            // structure to suggest that.
            for (int i = 0; i < totalUserDefined; i++) {
                Element userDefinedElement = (Element)userDefinedNodes.item(i);
                String selected = userDefinedElement.getAttribute("selected");
                if (SharedUtil.hasString(selected) &&
                    !selected.equalsIgnoreCase("false"))
                {
                    userDefinedElement.removeAttribute("selected");
                } 
                else {
                    // getElementsByTagName returns a live list, so removing an element shifts
                    // later ones down one place, and decrementing both i and the count revisits
                    // the same index. Example: with three nodes and the first unselected, i
                    // becomes -1 and then 0 again while the count drops to 2.
                    userDefinedElement.getParentNode().removeChild(userDefinedElement);
                    // since total accounted for a missing element decrement the count
                    --totalUserDefined;

                    // backup to get another element
                    --i;
                }
            }
        }
        // Only the AdminDefined element found under the root is searched; when none is found,
        // question elements are left untouched.
        Element adminDefinedElement = SharedXMLUtil.getChildElementByTagName(document.getDocumentElement(), "AdminDefined");

        if (adminDefinedElement != null) {
            // look for the "selected" flag
            NodeList questionElements = adminDefinedElement.getElementsByTagName("Question");
            // Question elements are matched at any depth below AdminDefined and use the same
            // selected rule as UserDefined.
            int totalQuestionElements = questionElements.getLength();

            for (int i = 0; i < totalQuestionElements; i++) {
                Element q = (Element) questionElements.item(i);
                String selected = q.getAttribute("selected");
                if (SharedUtil.hasString(selected) &&
                    !selected.equalsIgnoreCase("false"))
                {
                    q.removeAttribute("selected");

                    // Replace the question text with a CDATA section
                    Node ci = SharedXMLUtil.getTextNodeChild(q);
                    // The question's text child is swapped for a CDATA section with the same
                    // value, so serialization writes the text inside CDATA as buildXML does.
                    String nodeValue = SharedXMLUtil.getTextNodeChild_Value(q);
                    Document doc = q.getOwnerDocument();
                    Node nn = doc.createCDATASection(nodeValue);
    
                    q.replaceChild(nn, ci);
    
                    // Each display child's text is converted to CDATA in the same way.
                    NodeList displayElements = q.getElementsByTagName("display");
                    int totalDisplayElements = displayElements.getLength();
                    for (int j = 0; j < totalDisplayElements; j++) {
                        Element displayElement = (Element)displayElements.item(j);
                        Node dET = SharedXMLUtil.getTextNodeChild(displayElement);
                        String elementValue = SharedXMLUtil.getTextNodeChild_Value(displayElement);
                        Node CDATA = doc.createCDATASection(elementValue);
                        displayElement.replaceChild(CDATA, dET);
                    }
                } 
                else 
                {  
                    // Same live-list step back as for UserDefined elements.
                    q.getParentNode().removeChild(q);
                    --totalQuestionElements;

                    // backup to get another element
                    --i;
                }
            }
        }

        // The serialized result keeps only selected elements and carries no selected attributes.
        return SharedXMLUtil.serializeXMLDocument(document, false, false);
    }//getSelectedQuestions()

}
