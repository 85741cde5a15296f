/*
 * Drives the policy console through a Console harness and checks the rules behind the jobs: the
 * schema and shared-content version gates, wizard panel routing, the mapping between form fields
 * and directory attributes in both directions, challenge-question cleanup and duplicate checks,
 * XML escaping, name validation and error reporting. Each test sends a task, post or show with
 * name/value pairs and reads the reply text through Console.line, matching on a prefix such as
 * "page: " or "data name = ". The wizard tests rely on the session remembering earlier steps, so
 * the order of calls within a test matters.
 */
package com.novell.admin.pwdpolicy;

import static com.novell.admin.pwdpolicy.Console.line;
import static com.novell.admin.pwdpolicy.JobsTest.POLICIES;
import static com.novell.admin.pwdpolicy.JobsTest.SAMPLE_POLICY;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.nds.NDSSyntax;
import com.novell.admin.sharedcontentv1.SharedCommon;
import com.novell.admin.sharedcontentv1.SharedDSUtil;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules, branches and error paths the jobs rest on.
 */
public class RulesTest
{
	private Console console;

	/**
	 * Each test gets a new Console with the policy list task already run, so it begins with its
	 * own session rather than one shared with other tests.
	 */
	@Before
	public void signIn() throws Exception
	{
		console = new Console();
		console.task("PolicyListTask");
	}

	@Test
	public void tasksAndPagesNeedAnExtendedSchemaAndRecentSharedContent() throws Exception
	{
		// A console loaded from a different data file, one without the policy schema extension,
		// refuses the list task, has no policy container and shows the profile page as false.
		Console plain = new Console("/schema-not-extended.txt");
		assertEquals("The directory schema has not been extended for password policies and challenge sets.",
			line(plain.task("PolicyListTask"), "refused: "));
		assertFalse(plain.exists(POLICIES));
		assertEquals("false", line(plain.show("PolicyProfilePage", "Security"), "shows: "));

		// Setting the shared content version property to an older build makes the wizard refuse;
		// the finally block clears it so the JVM-wide property does not reach later tests.
		System.setProperty(SharedCommon.VERSION_PROPERTY, "10.6.20080718");
		try
		{
			assertEquals("The installed shared content is too old for password policies.",
				line(console.task("Wizard"), "refused: "));
		}
		finally
		{
			System.clearProperty(SharedCommon.VERSION_PROPERTY);
		}
	}

	@Test
	public void panelNamesAndIds()
	{
		// Every id from 0 to 12 is turned into a name and back, upper-cased so the lookup must
		// ignore case; id 7 alone does not come back and gives WIZ_ID_UNKNOWN.
		for (int id = 0; id <= 12; id++)
		{
			String name = WizConstants.panelIDToName(id);
			assertEquals(id == 7 ? WizConstants.WIZ_ID_UNKNOWN : id, WizConstants.panelNameToID(name.toUpperCase()));
		}
		// A null name and the challenge set template name both give WIZ_ID_UNKNOWN.
		assertEquals(WizConstants.WIZ_ID_UNKNOWN, WizConstants.panelNameToID(null));
		assertEquals(WizConstants.WIZ_ID_UNKNOWN, WizConstants.panelNameToID(WizConstants.WIZ_TEMPLATE_INFO_CS));
	}

	@Test
	public void wizardRoutingAndBackTargets()
	{
		// Starting the wizard with a container sets up the session that every back and next call
		// below depends on; with no choices made, Back from each panel lands on the one before it.
		console.task("Wizard", "Wiz.policyContainerDN", "users.acme");
		assertEquals("PolicyNameWiz", back("PolicyConfigWiz"));
		assertEquals("PolicyConfigWiz", back("PolicyRulesWiz"));
		assertEquals("PolicyRulesWiz", back("PolicyForgottenWiz"));
		assertEquals("PolicyForgottenWiz", back("PolicyChooseCSWiz"));
		assertEquals("PolicyChooseCSWiz", back("PolicyQuestionsCSWiz"));
		// With NewQDefType UserDefined, Back from the questions panel stays on that panel instead
		// of leaving it.
		assertEquals("PolicyQuestionsCSWiz", back("PolicyQuestionsCSWiz", "NewQDefType", "UserDefined"));
		assertEquals("PolicyChooseCSWiz", back("PolicyActionCSWiz"));
		assertEquals("PolicyForgottenWiz", back("PolicyAssignWiz"));
		assertEquals("PolicyAssignWiz", back("PolicySummaryWiz"));
		assertEquals("PolicySummaryWiz", back("WizFinish"));

		// Turning off enable_UP skips the rules panel, and the next Back from the forgotten panel
		// returns to the config panel, so Back follows the route the session actually took rather
		// than a fixed order.
		assertEquals("PolicyForgottenWiz", next("PolicyConfigWiz", "enable_UP", "false", "enable_Policy", "true"));
		assertEquals("PolicyConfigWiz", back("PolicyForgottenWiz"));
		// Forgotten false skips the challenge set panels and goes to assign; true goes to choosing
		// a set, after which Back from assign returns to the action panel.
		assertEquals("PolicyAssignWiz", next("PolicyForgottenWiz", "Forgotten", "false"));
		assertEquals("PolicyChooseCSWiz", next("PolicyForgottenWiz", "Forgotten", "true"));
		assertEquals("PolicyActionCSWiz", back("PolicyAssignWiz"));
		assertEquals("PolicyActionCSWiz", next("PolicyChooseCSWiz", "ChallengeSetDN", JobsTest.SAMPLE_SET));
		// Default_Create true on the name panel jumps straight to the summary, and Back from the
		// summary then returns to the name panel.
		assertEquals("PolicySummaryWiz", next("PolicyNameWiz", "Wiz.policyContainerDN", "users.acme",
			"Input_name", "X", "Default_Create", "true"));
		assertEquals("PolicyNameWiz", back("PolicySummaryWiz"));

		// An unknown panel id falls back to the name page with the MergeFileMissing error; a merge
		// parameter names the panel to show instead, here the assign panel.
		String lost = console.task("Wizard", "Wiz_Hidden_PanelID", "pwdpolicy.Nowhere");
		assertEquals("pwdpolicy/PolicyNameWiz.jsp", line(lost, "page: "));
		assertEquals("Wiz.InternalError.MergeFileMissing", line(lost, "attribute Wiz.Error.ErrorMsgID = "));
		assertEquals("pwdpolicy/PolicyAssignWiz.jsp", line(console.task("Wizard", "Wiz_Hidden_PanelID",
			"pwdpolicy.Nowhere", "merge", "pwdpolicy.PolicyAssignWiz"), "page: "));

		// Back on the first panel and Close on a later one both end the wizard, reported as
		// completed: true.
		assertEquals("true", line(console.task("Wizard", "Wiz_Hidden_PanelID", "pwdpolicy.PolicyNameWiz",
			"Wiz_Hidden_PB_Navigation", "WizPB_Back"), "completed: "));
		assertEquals("true", line(console.task("Wizard", "Wiz_Hidden_PanelID", "pwdpolicy.PolicyRulesWiz",
			"Wiz_Hidden_PB_Navigation", "WizPB_Close"), "completed: "));
	}

	/**
	 * Same as next but presses Back, so the result is the panel the wizard returns to.
	 */
	private String back(String panel, String... params)
	{
		return next(panel, concat(params, "Wiz_Hidden_PB_Navigation", "WizPB_Back"));
	}

	/** The panel the wizard goes to after this one. */
	private String next(String panel, String... params)
	{
		// The panel id is appended after the caller's pairs; the page line is stripped of folder
		// and suffix, e.g. "pwdpolicy/PolicyNameWiz.jsp" becomes "PolicyNameWiz".
		String page = line(console.task("Wizard", concat(params, "Wiz_Hidden_PanelID", "pwdpolicy." + panel)), "page: ");
		return page.substring("pwdpolicy/".length(), page.length() - ".jsp".length());
	}

	private static String[] concat(String[] params, String... more)
	{
		// Joins two name/value lists, the caller's first, e.g. {"a","1"} and {"b","2"} give
		// {"a","1","b","2"}.
		String[] all = new String[params.length + more.length];
		System.arraycopy(params, 0, all, 0, params.length);
		System.arraycopy(more, 0, all, params.length, more.length);
		return all;
	}

	@Test
	public void configurationBitmaskRoundTrip() throws Exception
	{
		// A sample policy that has not been posted to shows these defaults.
		String defaults = console.show("PolicyConfigPage", SAMPLE_POLICY);
		assertEquals("false", line(defaults, "data sync_Simple = "));
		assertEquals("true", line(defaults, "data agent_Retrieval = "));
		assertEquals("false", line(defaults, "data remove_NDS = "));

		// The options are overwritten in the directory with 1160 before posting, so the test
		// controls the starting value; console.directory.update writes the change back so the page
		// reads it.
		NSObject policy = console.entry(SAMPLE_POLICY);
		policy.getAttribute("nspmConfigurationOptions").removeAllComponents();
		policy.getAttribute("nspmConfigurationOptions").addComponent(NDSSyntax.SYN_INTEGER.createValueComponent("1160"));
		console.directory.update(policy);
		console.post("PolicyConfigPage", SAMPLE_POLICY, "remove_NDS", "true", "sync_NDS", "false", "sync_Simple", "true",
			"admin_Retrieval", "true", "enable_UP", "true", "enable_Policy", "false", "login_Verify", "true");
		// The posted flags turn 1160 into 1451, and showing the page reads each flag back out of
		// that number.
		assertEquals("1451", console.value(SAMPLE_POLICY, "nspmConfigurationOptions"));
		String shown = console.show("PolicyConfigPage", SAMPLE_POLICY);
		assertEquals("false", line(shown, "data sync_NDS = "));
		assertEquals("true", line(shown, "data sync_Simple = "));
		assertEquals("true", line(shown, "data admin_Retrieval = "));
		assertEquals("false", line(shown, "data enable_Policy = "));
		assertEquals("true", line(shown, "data login_Verify = "));

		// Posting with no fields brings the stored value back to 1160, and with enable_UP off the
		// page gives no remove_NDS line at all, so line returns null.
		console.post("PolicyConfigPage", SAMPLE_POLICY);
		assertEquals("1160", console.value(SAMPLE_POLICY, "nspmConfigurationOptions"));
		String off = console.show("PolicyConfigPage", SAMPLE_POLICY);
		assertEquals("false", line(off, "data enable_UP = "));
		assertNull(line(off, "data remove_NDS = "));
	}

	@Test
	public void rulesToAttributesAndBack() throws Exception
	{
		console.post("PolicyRulesPage", SAMPLE_POLICY, "enable_UP", "true", "enable_Policy", "true",
			"PasswordSyntax", "UseNovell", "Allow_Change", "false", "Min_Length", "true", "Min_Length_Param", "6",
			"Max_Length", "false", "Max_Length_Param", "20", "Allow_Numeric", "true", "Allow_Num_As_First", "false",
			"Allow_Num_As_Last", "true", "Case_Sensitive", "false", "Min_Alphabetic", "true", "Min_Alphabetic_Param", "2",
			"Expiration_Interval", "true", "Expiration_Interval_Param", "2", "Unique_Required", "true",
			"PwdHistoryManagement", "OnListFull", "History_List_Size", "5", "Exclude_List", "true",
			"Excluded_Passwords", "secret;pass\\;word", "listOfDisallowedAttributes", "Surname;Given Name");
		assertEquals("false", console.value(SAMPLE_POLICY, "Password Allow Change"));
		assertEquals("6", console.value(SAMPLE_POLICY, "Password Minimum Length"));
		// Max_Length false leaves nspmMaximumLength unset even though a parameter of 20 was
		// posted.
		assertNull(console.value(SAMPLE_POLICY, "nspmMaximumLength"));
		// The stored flag is the opposite of Allow_Num_As_First as posted (false gives true), and
		// showing the page flips it back.
		assertEquals("true", console.value(SAMPLE_POLICY, "nspmNumericAsFirstCharacter"));
		assertEquals("2", console.value(SAMPLE_POLICY, "nspmMinLowerCaseCharacters"));
		// The interval is posted in days and stored in seconds: 2 × 86400 = 172800; the page turns
		// it back into 2.
		assertEquals("172800", console.value(SAMPLE_POLICY, "Password Expiration Interval"));
		assertEquals("5", console.value(SAMPLE_POLICY, "pwdInHistory"));
		NSObject policy = console.entry(SAMPLE_POLICY);
		// Semicolons split the excluded list and a backslash keeps one literal, so
		// "secret;pass\;word" gives two entries; showing the page escapes it again.
		assertArrayEquals(new String[] { "secret", "pass;word" }, PolicyUtil.readStreamAttr(policy.getAttribute("nspmExcludeList")));
		assertArrayEquals(new String[] { "Surname", "Given Name" },
			SharedDSUtil.getCEStringsFromAttribute(policy, "nspmDisallowedAttributeValues"));

		String shown = console.show("PolicyRulesPage", SAMPLE_POLICY);
		assertEquals("false", line(shown, "data Allow_Num_As_First = "));
		assertEquals("true", line(shown, "data Allow_Num_As_Last = "));
		assertEquals("2", line(shown, "data Min_Alphabetic_Param = "));
		assertEquals("2", line(shown, "data Expiration_Interval_Param = "));
		assertEquals("false", line(shown, "data History_Limit = "));
		assertEquals("secret;pass\\;word", line(shown, "data Excluded_Passwords = "));
		assertEquals("Surname;Given Name", line(shown, "data listOfDisallowedAttributes = "));

		// Switching to the MS complexity syntax writes the complexity rules as XML and drops
		// Password Minimum Length, though Min_Length was posted.
		console.post("PolicyRulesPage", SAMPLE_POLICY, "enable_UP", "true", "enable_Policy", "true",
			"PasswordSyntax", "UseMSComplexityPolicy", "Min_Length", "true", "Min_Length_Param", "6");
		assertTrue(console.value(SAMPLE_POLICY, "nspmComplexityRules").startsWith("<ComplexityPolicies>"));
		assertNull(console.value(SAMPLE_POLICY, "Password Minimum Length"));
		assertEquals("UseMSComplexityPolicy", line(console.show("PolicyRulesPage", SAMPLE_POLICY), "data PasswordSyntax = "));
		// Going back to UseNovell deletes the complexity rules attribute.
		console.post("PolicyRulesPage", SAMPLE_POLICY, "enable_UP", "true", "enable_Policy", "true", "PasswordSyntax", "UseNovell");
		assertNull(console.value(SAMPLE_POLICY, "nspmComplexityRules"));
	}

	@Test
	public void challengeQuestionsKeepTheSelectedOnesAndCatchDuplicates() throws Exception
	{
		// The question text holds "]]&gt;" and the user-defined entry is unselected, so both the
		// selection filter and CDATA splitting are tested.
		String random = "<RandomQuestions><UserDefined MaxLength=\"128\" MinLength=\"4\" selected=\"false\"/><AdminDefined>"
			+ "<Question MaxLength=\"64\" MinLength=\"2\" selected=\"true\">a]]&gt;b<display xml:lang=\"en\">a]]&gt;b</display>"
			+ "</Question></AdminDefined></RandomQuestions>";
		console.task("PolicyCreateCSTask", "nextState", "createCS", "new_CS_Name", "Set", "CreateInContainerDN", "users.acme",
			"Random_Questions", random);
		// Only selected questions are kept, the selected markers are dropped, and "]]>" in text is
		// split across two CDATA sections so it cannot end the first one early.
		assertEquals("<RandomQuestions><AdminDefined><Question MaxLength=\"64\" MinLength=\"2\"><![CDATA[a]]]]><![CDATA[>b]]>"
			+ "<display xml:lang=\"en\"><![CDATA[a]]]]><![CDATA[>b]]></display></Question></AdminDefined></RandomQuestions>",
			console.value("Set.users.acme", "nsimRandomQuestions"));

		// A required and a random question differing only in case count as duplicates.
		assertTrue(duplicate("TotalRequired", "1", "RequiredQ1", "Pet?", "RequiredQ1CB", "true",
			"TotalRandom", "1", "RandomQ1", "PET?", "RandomQ1CB", "true"));
		// A new question is checked against the selected ones, again ignoring case.
		assertTrue(duplicate("NewQuestion", "pet?", "TotalRequired", "1", "RequiredQ1", "Pet?", "RequiredQ1CB", "true"));
		// An unchecked question (CB false) is left out of the comparison.
		assertFalse(duplicate("TotalRequired", "2", "RequiredQ1", "Pet?", "RequiredQ1CB", "true",
			"RequiredQ2", "Pet?", "RequiredQ2CB", "false"));
		// Two UserDefined placeholders are not treated as duplicates.
		assertFalse(duplicate("TotalRequired", "2", "RequiredQ1", "UserDefined", "RequiredQ1CB", "true",
			"RequiredQ2", "UserDefined", "RequiredQ2CB", "true"));
	}

	private boolean duplicate(String... params)
	{
		// Runs the apply step with the given fields and reports whether the reply carries the
		// duplicate-question error id.
		String answer = console.task("PolicyCreateCSTask", concat(params, "nextState", "apply"));
		return "PwdPolicy.ChallengeSet.Err.DupQuestion".equals(line(answer, "data ErrorMsgId = "));
	}

	@Test
	public void forgottenPasswordXmlKeepsSpecialCharacters() throws Exception
	{
		// A set name with & and < shows how each part of the forgotten-password XML is escaped.
		String set = "Odd & <Set>.users.acme";
		console.task("PolicyCreateCSTask", "nextState", "createCS", "new_CS_Name", "Odd & <Set>", "CreateInContainerDN", "users.acme");
		console.post("PolicyForgotPage", SAMPLE_POLICY, "Forgotten", "true", "RequireCS", "true",
			"ChallengeSetDN", set, "forgot", "Reset & <Notify>");
		// The challenge set DN goes inside CDATA while the action text is escaped with entities;
		// both come back unchanged on the page.
		assertEquals("<ForgottenPassword><Enabled>true</Enabled><Sequence><Authentication><![CDATA[Odd & <Set>.users.acme]]>"
			+ "</Authentication><Action>Reset &amp; &lt;Notify&gt;</Action></Sequence></ForgottenPassword>",
			console.value(SAMPLE_POLICY, "nsimForgottenAction"));
		// setAuth splits "]]>" the same way as the question XML.
		assertEquals("<Authentication><![CDATA[a]]]]><![CDATA[>b]]></Authentication>", PolicyConstants.setAuth("a]]>b"));

		String shown = console.show("PolicyForgotPage", SAMPLE_POLICY);
		assertEquals("Reset & <Notify>", line(shown, "data forgot = "));
		assertEquals(set, line(shown, "data ChallengeSetDN = "));
		// The profile page shows the set by its leaf name only.
		assertEquals("Odd & <Set>", line(console.show("PolicyProfilePage", SAMPLE_POLICY), "data ChallengeSetID = "));
	}

	@Test
	public void nameAndLengthChecks()
	{
		assertTrue(PolicyUtil.isValidCharacters("Staff rules"));
		// Dot, plus and equals are accepted only after a backslash, and a backslash may escape
		// another backslash.
		assertTrue(PolicyUtil.isValidCharacters("a\\.b\\+c\\=d"));
		assertTrue(PolicyUtil.isValidCharacters("a\\\\b"));
		assertFalse(PolicyUtil.isValidCharacters("a.b"));
		assertFalse(PolicyUtil.isValidCharacters("a+b"));
		assertFalse(PolicyUtil.isValidCharacters("a=b"));
		// A backslash before any other character, or at the end, makes the name invalid.
		assertFalse(PolicyUtil.isValidCharacters("a\\xb"));
		assertFalse(PolicyUtil.isValidCharacters("abc\\"));
		// Builds a 256-character name, the longest accepted; one more character fails.
		String max = new String(new char[256]).replace('\0', 'x');
		assertTrue(PolicyUtil.isValidLength(max));
		assertFalse(PolicyUtil.isValidLength(max + "x"));
	}

	@Test
	public void errorPaths() throws Exception
	{
		console.task("Wizard", "Wiz.policyContainerDN", POLICIES);
		// Each of these errors keeps the wizard on the name panel: an empty name, a name already
		// in the container, an unescaped dot and a 257-character description.
		assertEquals("PwdPolicy.Error.NoName", nameError(POLICIES, "", ""));
		assertEquals("PwdPolicy.Error.NameExists", nameError(POLICIES, "Sample Password Policy", ""));
		assertEquals("PwdPolicy.Error.inValidCharacters", nameError(POLICIES, "a.b", ""));
		assertEquals("PwdPolicy.Error.DescToLong", nameError(POLICIES, "Fine", new String(new char[257]).replace('\0', 'd')));

		// A missing container passes the name panel; the failure only shows at the summary, as the
		// directory's -601 message.
		nameError("nowhere.acme", "Lost", "");
		String lost = console.task("Wizard", "Wiz_Hidden_PanelID", "pwdpolicy.PolicySummaryWiz");
		assertEquals("No such entry: nowhere.acme (-601)", line(lost, "attribute eMFrame.Error = "));
		// Naming a non-container entry as the container gives Create.NotAContainer at the summary
		// and creates nothing.
		nameError("Security", "Misplaced", "");
		String misplaced = console.task("Wizard", "Wiz_Hidden_PanelID", "pwdpolicy.PolicySummaryWiz");
		assertEquals("Create.NotAContainer", line(misplaced, "attribute Wiz.Error.Patch.0 = "));
		assertFalse(console.exists("Misplaced.Security"));

		// Assigning an entry that does not exist is refused with InvalidObjects.
		String ghost = console.task("Wizard", "Wiz_Hidden_PanelID", "pwdpolicy.PolicyAssignWiz", "Policy_Assign", "ghost.acme");
		assertEquals("PwdPolicy.Assign.InvalidObjects", line(ghost, "attribute Wiz.Error.ErrorMsgID = "));
		// jdoe is first given the sample policy through its assign page, so assigning it in the
		// wizard keeps the assign panel up with a message naming the policy it already has; the
		// \n\r in the expected text is literal backslash sequences.
		console.post("PolicyAssignPage", SAMPLE_POLICY, "Policy_Assign", "jdoe.users.acme");
		String taken = console.task("Wizard", "Wiz_Hidden_PanelID", "pwdpolicy.PolicyAssignWiz", "Policy_Assign", "jdoe.users.acme");
		assertEquals("pwdpolicy/PolicyAssignWiz.jsp", line(taken, "page: "));
		assertEquals("jdoe.users.acme already has the password policy " + SAMPLE_POLICY + ".\\n\\r",
			line(taken, "attribute Wiz.Error.Patch.0 = "));

		// Viewing the policy of a user that does not exist gives the generic error page, prefixed
		// with the directory's message.
		String user = console.task("ViewUserPolicy", "eDir$target", "ghost.acme");
		assertEquals("dev/GenErr.jsp", line(user, "page: "));
		assertTrue(line(user, "attribute eMFrame.Message = ").startsWith("error: The user does not exist.: No such entry"));
	}

	/** The error the name panel gives, after which the wizard stays on it. */
	private String nameError(String container, String name, String description)
	{
		// Default_Create true sends an accepted name toward the summary; the result is the error
		// id line, or null when line finds none.
		String answer = console.task("Wizard", "Wiz_Hidden_PanelID", "pwdpolicy.PolicyNameWiz", "Wiz.policyContainerDN", container,
			"Input_name", name, "Input_Desc", description, "Default_Create", "true");
		return line(answer, "attribute Wiz.Error.ErrorMsgID = ");
	}
}
