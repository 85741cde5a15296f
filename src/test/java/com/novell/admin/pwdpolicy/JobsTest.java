/*
 * Runs the password-policy admin tasks and pages end to end through Console, then checks the
 * answers' labelled lines and the directory entries they leave behind. It covers listing, creating
 * and deleting policies and challenge sets, the wizard's panel flow, the property pages, and the
 * two-way assignment handling. signIn builds a new Console before each test, so every test starts
 * from the same loaded directory with an empty session. Many tests first run PolicyListTask so the
 * sample policy and challenge set under POLICIES are in place.
 */
package com.novell.admin.pwdpolicy;

import static com.novell.admin.pwdpolicy.Console.line;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.nds.NDSSyntax;
import com.novell.emframe.dev.rights.eDirRightsObject;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

/**
 * One test a job of ../shared/JOBS.md, started as the host example starts it.
 */
public class JobsTest
{
	/**
	 * DNs in these tests are dot-separated, leaf first, so SAMPLE_POLICY reads as the sample
	 * policy inside Password Policies inside Security.
	 */
	static final String POLICIES = "Password Policies.Security";
	static final String SAMPLE_POLICY = "Sample Password Policy." + POLICIES;
	static final String SAMPLE_SET = "Sample Challenge Set." + POLICIES;

	private Console console;

	@Before
	public void signIn() throws Exception
	{
		// A new Console per test keeps directory writes and session values from one test away from
		// the next.
		console = new Console();
	}

	@Test
	public void listPoliciesCreatesTheDefaultContainer() throws Exception
	{
		// The first listing leaves POLICIES with the sample policy and challenge set, and [Public]
		// among its trustees, as the assertions that follow read back.
		String answer = console.task("PolicyListTask");
		assertEquals("pwdpolicy/PolicyListTask.jsp", line(answer, "page: "));
		assertEquals("nspmPasswordPolicyContainer,Organization,Organizational Unit", line(answer, "data OSTypeFilter = "));
		assertTrue(line(answer, "data results = ").contains("<name><![CDATA[Sample Password Policy]]></name>"));
		assertTrue(console.exists(SAMPLE_SET));
		assertTrue(Collections.list(new eDirRightsObject(console.entry(POLICIES)).getTrustees()).contains("[Public]"));

		// Under the default sort, the new "A Policy" is expected before "Sample Password Policy"
		// in the refreshed results.
		console.createPolicy("A Policy", POLICIES);
		String results = line(console.task("PolicyListTask", "nextState", "ok"), "data results = ");
		assertTrue(results.indexOf("A Policy") < results.indexOf("Sample Password Policy"));
	}

	@Test
	public void listPoliciesOfAnotherContainer() throws Exception
	{
		console.task("PolicyListTask");
		console.createPolicy("Alpha", "users.acme");
		console.createPolicy("Beta", "sales.users.acme");
		// Gives Alpha exactly one assignment, which the XML below reports as num-assignments="1"
		// with that DN.
		console.post("PolicyAssignPage", "Alpha.users.acme", "Policy_Assign", "jdoe.users.acme");

		// Without search-sub-containers, only policies directly in users.acme are listed, so Beta,
		// one level down in sales.users.acme, is left out.
		String own = line(console.task("PolicyListTask", "nextState", "GetListOfPolicies", "containerDN", "users.acme"), "data XMLData = ");
		assertTrue(own.contains("Alpha") && !own.contains("Beta"));

		// Searching from acme down and sorting by container in descending order puts Alpha before
		// Beta. As strings, "users.acme" sorts after "sales.users.acme", so descending order lists
		// it first.
		String xml = line(console.task("PolicyListTask", "nextState", "GetListOfPolicies", "containerDN", "acme",
			"search-sub-containers", "true", "sortBy", "container", "sortOrder", "descending"), "data XMLData = ");
		assertTrue(xml.indexOf("Alpha") < xml.indexOf("Beta"));
		assertTrue(xml.contains("<description><![CDATA[Alpha rules]]></description>"));
		assertTrue(xml.contains("<assignments num-assignments=\"1\"><DN><![CDATA[jdoe.users.acme]]></DN></assignments>"));

		// A later plain listing reuses the container, the subtree flag and the sort of the
		// previous query, so the ordering above shows again.
		String remembered = line(console.task("PolicyListTask"), "data results = ");
		assertTrue(remembered.contains("container-dn=\"acme\"") && remembered.contains("search-sub-containers=\"true\""));
		assertTrue(remembered.indexOf("Alpha") < remembered.indexOf("Beta"));
	}

	@Test
	public void validateContainer()
	{
		// An existing container answers with a bare success element. The missing container is
		// checked through the challenge-set task's own ValidateContainer, which fails with an
		// error description.
		String found = console.task("PolicyListTask", "nextState", "ValidateContainer", "containerDN", "users.acme");
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><results status=\"success\"/>",
			line(found, "data XMLData = "));
		String missing = line(console.task("PolicyListCSTask", "nextState", "ValidateContainer", "containerDN", "nowhere.acme"), "data XMLData = ");
		assertTrue(missing.contains("err-desc=\"The container does not exist.\" status=\"failure\""));
	}

	@Test
	public void deletePolicy() throws Exception
	{
		console.task("PolicyListTask");
		// The policy is assigned first, so deleting it must also clear nspmPasswordPolicyDN on the
		// assigned user, after which ViewUserPolicy reports that no policy is assigned.
		console.post("PolicyAssignPage", SAMPLE_POLICY, "Policy_Assign", "jdoe.users.acme");
		String deleted = console.task("PolicyListTask", "nextState", "doDeletePolicy", "PolicyListOptions", SAMPLE_POLICY);
		assertTrue(line(deleted, "data XMLData = ").contains("status=\"success\""));
		assertFalse(console.exists(SAMPLE_POLICY));
		assertNull(console.value("jdoe.users.acme", "nspmPasswordPolicyDN"));
		assertEquals("NO_POLICY_ASSIGNED", line(console.task("ViewUserPolicy", "eDir$target", "jdoe.users.acme"), "data PasswordPolicy = "));

		// Deleting a DN that is already gone answers with a failure status and the no-such-entry
		// text instead of an exception.
		String again = line(console.task("PolicyListTask", "nextState", "doDeletePolicy", "PolicyListOptions", SAMPLE_POLICY), "data XMLData = ");
		assertTrue(again.contains("status=\"failure\"") && again.contains("No such entry"));
	}

	@Test
	public void listChallengeSets()
	{
		// The first challenge-set listing describes each set by name, DN and parent container.
		String results = line(console.task("PolicyListCSTask"), "data results = ");
		assertTrue(results.contains("<object><name><![CDATA[Sample Challenge Set]]></name><DN><![CDATA[" + SAMPLE_SET
			+ "]]></DN><parent-dn><![CDATA[" + POLICIES + "]]></parent-dn></object>"));
		console.task("PolicyCreateCSTask", "nextState", "createCS", "new_CS_Name", "Staff Set", "CreateInContainerDN", "users.acme");
		// The subtree query from acme finds the new set under users.acme but not the sample set,
		// because POLICIES does not lie under acme.
		String all = line(console.task("PolicyListCSTask", "nextState", "GetListOfChallengeSets", "containerDN", "acme",
			"search-sub-containers", "true"), "data XMLData = ");
		assertTrue(all.contains("Staff Set.users.acme") && !all.contains("Sample Challenge Set"));
	}

	@Test
	public void deleteChallengeSet() throws Exception
	{
		console.task("PolicyListCSTask");
		String deleted = console.task("PolicyListCSTask", "nextState", "doDeleteCS", "ChallengeSetDN", SAMPLE_SET);
		assertTrue(line(deleted, "data XMLData = ").contains("status=\"success\""));
		assertFalse(console.exists(SAMPLE_SET));

		// A set that a policy uses through the forgotten-password page cannot be deleted; the
		// refusal names the policy, and the set stays in the directory.
		console.task("PolicyCreateCSTask", "nextState", "createCS", "new_CS_Name", "Used", "CreateInContainerDN", POLICIES);
		console.post("PolicyForgotPage", SAMPLE_POLICY, "Forgotten", "true", "RequireCS", "true",
			"ChallengeSetDN", "Used." + POLICIES, "forgot", "ChangePassword");
		String refused = line(console.task("PolicyListCSTask", "nextState", "doDeleteCS", "ChallengeSetDN", "Used." + POLICIES), "data XMLData = ");
		assertTrue(refused.contains("err-desc=\"The password policy Sample Password Policy uses this challenge set.\""));
		assertTrue(console.exists("Used." + POLICIES));
	}

	@Test
	public void createChallengeSet() throws Exception
	{
		String start = console.task("PolicyCreateCSTask");
		// A fresh create task starts with a default list of required questions.
		assertTrue(line(start, "data Required_Questions = ").contains("What is the name of the street you grew up on?"));

		// Two required questions that differ only in letter case are refused as duplicates.
		String dup = console.task("PolicyCreateCSTask", "nextState", "show", "TotalRequired", "2",
			"RequiredQ1", "Pet?", "RequiredQ1CB", "true", "RequiredQ2", "PET?", "RequiredQ2CB", "true");
		assertEquals("PwdPolicy.ChallengeSet.Err.DupQuestion", line(dup, "data ErrorMsgId = "));
		// Without new_CS_Name the create is refused with NoName before anything is written.
		String noName = console.task("PolicyCreateCSTask", "nextState", "createCS", "CreateInContainerDN", "users.acme");
		assertEquals("PwdPolicy.ChallengeSet.Err.NoName", line(noName, "data ErrorMsgId = "));

		// Only questions marked selected="true" are kept. The stored XML drops City? and the
		// selected flags and wraps each question's text in CDATA, as the comparison below shows.
		String questions = "<RequiredQuestions><UserDefined MaxLength=\"255\" MinLength=\"2\" selected=\"true\"/><AdminDefined>"
			+ "<Question MaxLength=\"64\" MinLength=\"2\" selected=\"true\">Pet?</Question>"
			+ "<Question MaxLength=\"64\" MinLength=\"2\" selected=\"false\">City?</Question></AdminDefined></RequiredQuestions>";
		String created = console.task("PolicyCreateCSTask", "nextState", "createCS", "new_CS_Name", "Staff Set",
			"CreateInContainerDN", "users.acme", "Required_Questions", questions, "Random_Num", "1");
		assertEquals("true", line(created, "completed: "));
		assertEquals("<RequiredQuestions><UserDefined MaxLength=\"255\" MinLength=\"2\"/><AdminDefined>"
			+ "<Question MaxLength=\"64\" MinLength=\"2\"><![CDATA[Pet?]]></Question></AdminDefined></RequiredQuestions>",
			console.value("Staff Set.users.acme", "nsimRequiredQuestions"));
		assertEquals("1", console.value("Staff Set.users.acme", "nsimNumberRandomQuestions"));
		// Pins the effective all-property rights that [Public] gets on the newly created set.
		assertEquals(3, new eDirRightsObject(console.entry("Staff Set.users.acme"))
			.getEffectiveAllPropertyRights(console.directory.getObjectEntry("[Public]")).getRights());
	}

	@Test
	public void createPolicyWithDefaults() throws Exception
	{
		console.task("PolicyListTask");
		// Opening the wizard with a container shows the name panel and carries the container on
		// the request as an attribute.
		String first = console.task("Wizard", "Wiz.policyContainerDN", "users.acme");
		assertEquals("pwdpolicy/PolicyNameWiz.jsp", line(first, "page: "));
		assertEquals("users.acme", line(first, "attribute Wiz.policyContainerDN = "));

		// With Default_Create, the name panel's submit is followed directly by the summary, which
		// finishes at WizFinish; the policy then holds the default rule values checked below.
		String finish = console.createPolicy("Staff", "users.acme");
		assertEquals("pwdpolicy/WizFinish.jsp", line(finish, "page: "));
		assertEquals("NoError", line(finish, "attribute Wiz.Error.Status = "));
		assertEquals("852", console.value("Staff.users.acme", "nspmConfigurationOptions"));
		assertEquals("4", console.value("Staff.users.acme", "Password Minimum Length"));
		assertEquals("Staff rules", console.value("Staff.users.acme", "Description"));
		assertEquals("true", console.value("Staff.users.acme", "nsimForgottenLoginConfig"));
	}

	@Test
	public void createPolicyStepByStep() throws Exception
	{
		console.task("PolicyListTask");
		console.task("Wizard", "Wiz.policyContainerDN", "users.acme");
		// The name is already taken in users.acme, so the name panel comes back with NameExists
		// and the typed name filled in again.
		String taken = wizard("pwdpolicy.PolicyNameWiz", "Wiz.policyContainerDN", "users.acme", "Input_name", "Sales");
		assertEquals("pwdpolicy/PolicyNameWiz.jsp", line(taken, "page: "));
		assertEquals("PwdPolicy.Error.NameExists", line(taken, "attribute Wiz.Error.ErrorMsgID = "));
		assertEquals("Sales", line(taken, "attribute Input_name = "));

		assertPage("PolicyConfigWiz", wizard("pwdpolicy.PolicyNameWiz", "Wiz.policyContainerDN", "users.acme",
			"Input_name", "Eng", "Input_Desc", "Engineers", "Input_Message", "Hello"));
		assertPage("PolicyRulesWiz", wizard("pwdpolicy.PolicyConfigWiz", "enable_UP", "true", "enable_Policy", "true",
			"self_Retrieval", "true", "login_Verify", "true", "nspmPasswordACL", "jdoe.users.acme"));
		// Going back from the rules panel returns to the config panel, but the wizard keeps the
		// typed Min_Length_Param of 9 and shows it again as data.
		String back = console.task("Wizard", "Wiz_Hidden_PanelID", "pwdpolicy.PolicyRulesWiz", "Wiz_Hidden_PB_Navigation",
			"WizPB_Back", "Min_Length", "true", "Min_Length_Param", "9");
		assertPage("PolicyConfigWiz", back);
		assertEquals("9", line(back, "data Min_Length_Param = "));
		// The 8 sent here replaces the kept 9 and is what ends up in Password Minimum Length on
		// the finished policy.
		assertPage("PolicyForgottenWiz", wizard("pwdpolicy.PolicyRulesWiz", "Allow_Change", "true", "Min_Length", "true",
			"Min_Length_Param", "8", "Case_Sensitive", "true", "Allow_Numeric", "true"));
		assertPage("PolicyChooseCSWiz", wizard("pwdpolicy.PolicyForgottenWiz", "Forgotten", "true"));
		// Naming a new set on the choose panel leads to the questions panel. Submitting the
		// questions there creates the set at once and returns to choose, where the set is then
		// picked by its DN.
		assertPage("PolicyQuestionsCSWiz", wizard("pwdpolicy.PolicyChooseCSWiz", "RequireCS", "true",
			"new_CS_Name", "Eng Set", "NewCSContainerDN", "users.acme"));
		String questions = "<RequiredQuestions><AdminDefined><Question MaxLength=\"64\" MinLength=\"2\" selected=\"true\">"
			+ "Pet?</Question></AdminDefined></RequiredQuestions>";
		assertPage("PolicyChooseCSWiz", wizard("pwdpolicy.PolicyQuestionsCSWiz", "Required_Questions", questions, "Random_Num", "0"));
		assertTrue(console.exists("Eng Set.users.acme"));
		assertPage("PolicyActionCSWiz", wizard("pwdpolicy.PolicyChooseCSWiz", "RequireCS", "true",
			"ChallengeSetDN", "Eng Set.users.acme"));
		assertPage("PolicyAssignWiz", wizard("pwdpolicy.PolicyActionCSWiz", "forgot", "ChangePassword"));
		// The summary renders the packed assignment list as Assignments XML, one Assign element
		// for each DN.
		String summary = wizard("pwdpolicy.PolicyAssignWiz", "Policy_Assign", "jdoe.users.acme");
		assertPage("PolicySummaryWiz", summary);
		assertEquals("<Assignments><Assign>jdoe.users.acme</Assign></Assignments>", line(summary, "data Assignments = "));
		assertPage("WizFinish", wizard("pwdpolicy.PolicySummaryWiz"));
		// WizPB_Close on the finish panel marks the task as completed.
		assertEquals("true", line(console.task("Wizard", "Wiz_Hidden_PanelID", "pwdpolicy.WizFinish",
			"Wiz_Hidden_PB_Navigation", "WizPB_Close"), "completed: "));

		// Each panel's input is checked on the created entry: the rules, the message, the options,
		// rule enforcement, the challenge set, the forgotten action, the assignment from both the
		// policy's side and the user's side, and the password ACL.
		String eng = "Eng.users.acme";
		assertEquals("8", console.value(eng, "Password Minimum Length"));
		assertEquals("Hello", console.value(eng, "nspmChangePasswordMessage"));
		assertEquals("784", console.value(eng, "nspmConfigurationOptions"));
		assertEquals("true", console.value(eng, "nsimPwdRuleEnforcement"));
		assertEquals("Eng Set.users.acme", console.value(eng, "nsimChallengeSetDN"));
		assertTrue(console.value(eng, "nsimForgottenAction").contains("<Action>ChangePassword</Action>"));
		assertEquals("jdoe.users.acme", line(console.show("PolicyAssignPage", eng), "data Policy_Assign = "));
		assertEquals(eng, console.value("jdoe.users.acme", "nspmPasswordPolicyDN"));
		PwdACL acl = new PwdACL();
		acl.readList(console.entry(eng));
		assertEquals(Collections.singletonList("jdoe.users.acme"), acl.getList());
	}

	private String wizard(String panel, String... params)
	{
		String[] all = new String[params.length + 2];
		all[0] = "Wiz_Hidden_PanelID";
		all[1] = panel;
		System.arraycopy(params, 0, all, 2, params.length);
		return console.task("Wizard", all);
	}

	private static void assertPage(String panel, String answer)
	{
		assertEquals("pwdpolicy/" + panel + ".jsp", line(answer, "page: "));
		assertEquals("NoError", line(answer, "attribute Wiz.Error.Status = "));
	}

	@Test
	public void viewUserPolicy() throws Exception
	{
		// Without eDir$target the task answers with its ViewUserPolicyTC page.
		assertEquals("pwdpolicy/ViewUserPolicyTC.jsp", line(console.task("ViewUserPolicy"), "page: "));
		console.task("PolicyListTask");
		// The policy is assigned to the container users.acme, yet a user two levels below it, in
		// sales.users.acme, is reported as having it. admin.acme sits outside that container and
		// gets none.
		console.post("PolicyAssignPage", SAMPLE_POLICY, "Policy_Assign", "users.acme");

		String inherited = console.task("ViewUserPolicy", "eDir$target", "asmith.sales.users.acme");
		assertEquals("asmith", line(inherited, "data User = "));
		assertEquals(SAMPLE_POLICY, line(inherited, "data PasswordPolicy = "));
		assertEquals("NO_POLICY_ASSIGNED", line(console.task("ViewUserPolicy", "eDir$target", "admin.acme"), "data PasswordPolicy = "));
	}

	@Test
	public void policySummaryAndDescription() throws Exception
	{
		console.task("PolicyListTask");
		// The profile page shows the name apart from the DN and lists the rules as Tag/Value
		// pairs.
		String shown = console.show("PolicyProfilePage", SAMPLE_POLICY);
		assertEquals("Sample Password Policy", line(shown, "data Name = "));
		assertEquals("A sample password policy with the default rules.", line(shown, "data Description = "));
		assertTrue(line(shown, "data Rules = ").contains("<Tag>PwdPolicy.Rules.PasswordMinimumLength</Tag><Value><![CDATA[4]]></Value>"));
		assertEquals("false", line(shown, "data Forgotten = "));
		assertTrue(line(shown, "data Date = ").length() > 0);

		console.post("PolicyProfilePage", SAMPLE_POLICY, "Input_Desc", "Rules for everyone");
		assertEquals("Rules for everyone", console.value(SAMPLE_POLICY, "Description"));
	}

	@Test
	public void policyRules() throws Exception
	{
		console.task("PolicyListTask");
		String shown = console.show("PolicyRulesPage", SAMPLE_POLICY);
		assertEquals("4", line(shown, "data Min_Length_Param = "));
		assertEquals("true", line(shown, "data enable_UP = "));

		// With enable_Policy false the post leaves the rules untouched, so the length stays 4. It
		// becomes 7 only when the same post is sent again with enable_Policy true.
		console.post("PolicyRulesPage", SAMPLE_POLICY, "enable_UP", "true", "enable_Policy", "false", "Min_Length_Param", "7", "Min_Length", "true");
		assertEquals("4", console.value(SAMPLE_POLICY, "Password Minimum Length"));
		console.post("PolicyRulesPage", SAMPLE_POLICY, "enable_UP", "true", "enable_Policy", "true", "Min_Length_Param", "7", "Min_Length", "true");
		assertEquals("7", console.value(SAMPLE_POLICY, "Password Minimum Length"));
	}

	@Test
	public void policyConfigurationAndPasswordACL() throws Exception
	{
		console.task("PolicyListTask");
		String shown = console.show("PolicyConfigPage", SAMPLE_POLICY);
		assertEquals("false", line(shown, "data SimplePwdWarning = "));
		assertEquals("true", line(shown, "attribute PwdACLInSchema = "));
		assertEquals("Organization, Organizational Unit, User", line(shown, "attribute OSTypeFilter = "));
		assertEquals("true", line(shown, "data login_Config = "));

		// The ACL DNs are sent separated by semicolons, and the page later shows them back in
		// sorted order, admin.acme first.
		console.post("PolicyConfigPage", SAMPLE_POLICY, "enable_UP", "true", "enable_Policy", "true",
			"nspmPasswordACL", "jdoe.users.acme;admin.acme");
		assertEquals("768", console.value(SAMPLE_POLICY, "nspmConfigurationOptions"));
		assertEquals("<password-acl-list><object dn=\"admin.acme\"/><object dn=\"jdoe.users.acme\"/></password-acl-list>",
			line(console.show("PolicyConfigPage", SAMPLE_POLICY), "attribute PwdACLData = "));
	}

	@Test
	public void forgottenPasswordSettings() throws Exception
	{
		console.task("PolicyListTask");
		// ChangePassword as the forgotten action without a required challenge set is refused, and
		// no set DN is written.
		String refused = console.post("PolicyForgotPage", SAMPLE_POLICY, "Forgotten", "true", "RequireCS", "false", "forgot", "ChangePassword");
		assertEquals("Changing the password after a forgotten password needs a challenge set.", line(refused, "error: "));
		assertNull(console.value(SAMPLE_POLICY, "nsimChallengeSetDN"));

		// Choosing the sample set stores both its DN and a GUID value on the policy, along with
		// the login setting sent here.
		console.post("PolicyForgotPage", SAMPLE_POLICY, "Forgotten", "true", "RequireCS", "true",
			"ChallengeSetDN", SAMPLE_SET, "forgot", "ChangePassword", "login_Config", "false");
		String shown = console.show("PolicyForgotPage", SAMPLE_POLICY);
		assertEquals("ChangePassword", line(shown, "data forgot = "));
		assertEquals(SAMPLE_SET, line(shown, "data ChallengeSetDN = "));
		assertEquals("false", console.value(SAMPLE_POLICY, "nsimForgottenLoginConfig"));
		assertTrue(console.value(SAMPLE_POLICY, "nsimChallengeSetGUID") != null);
	}

	@Test
	public void changePasswordMessage() throws Exception
	{
		console.task("PolicyListTask");
		// The page shows back a stored message unchanged.
		console.post("PolicyMessagePage", SAMPLE_POLICY, "Input_Message", "Use a long password");
		assertEquals("Use a long password", line(console.show("PolicyMessagePage", SAMPLE_POLICY), "data Input_Message = "));

		// A message of 257 characters is refused and the earlier message stays; the empty message
		// sent after that removes the attribute.
		String tooLong = console.post("PolicyMessagePage", SAMPLE_POLICY, "Input_Message", new String(new char[257]).replace('\0', 'x'));
		assertTrue(line(tooLong, "error: ").endsWith("The message is longer than 256 characters."));
		assertEquals("Use a long password", console.value(SAMPLE_POLICY, "nspmChangePasswordMessage"));

		console.post("PolicyMessagePage", SAMPLE_POLICY, "Input_Message", "");
		assertNull(console.value(SAMPLE_POLICY, "nspmChangePasswordMessage"));
	}

	@Test
	public void policyAssignments() throws Exception
	{
		console.task("PolicyListTask");
		console.post("PolicyAssignPage", SAMPLE_POLICY, "Policy_Assign", "jdoe.users.acme;sales.users.acme");
		assertEquals("jdoe.users.acme;sales.users.acme", line(console.show("PolicyAssignPage", SAMPLE_POLICY), "data Policy_Assign = "));
		assertEquals(SAMPLE_POLICY, console.value("sales.users.acme", "nspmPasswordPolicyDN"));

		console.post("PolicyAssignPage", SAMPLE_POLICY, "Policy_Assign", "sales.users.acme");
		assertNull(console.value("jdoe.users.acme", "nspmPasswordPolicyDN"));

		String missing = console.post("PolicyAssignPage", SAMPLE_POLICY, "Policy_Assign", "ghost.users.acme");
		assertTrue(line(missing, "error: ").contains("The object ghost.users.acme does not exist."));
		assertEquals("sales.users.acme", console.value(SAMPLE_POLICY, "nsimAssignments"));
	}

	@Test
	public void challengeSetQuestionsRenewTheGuidOfPolicies() throws Exception
	{
		console.task("PolicyListTask");
		console.post("PolicyForgotPage", SAMPLE_POLICY, "Forgotten", "true", "RequireCS", "true",
			"ChallengeSetDN", SAMPLE_SET, "forgot", "ChangePassword");
		assertTrue(line(console.show("PolicyChallengeSetPage", SAMPLE_SET), "data Required_Questions = ").contains("street"));
		// Forcing the policy's GUID to "0" makes the effect of a set change visible. Saving the
		// same questions leaves the GUID at "0"; changing the questions rewrites it on the policy
		// that uses the set.
		setGuid("0");

		String same = console.value(SAMPLE_SET, "nsimRequiredQuestions");
		console.post("PolicyChallengeSetPage", SAMPLE_SET, "NumRandomToAsk", "0", "Required", same,
			"Random", console.value(SAMPLE_SET, "nsimRandomQuestions"));
		assertEquals("0", console.value(SAMPLE_POLICY, "nsimChallengeSetGUID"));

		String changed = "<RequiredQuestions><AdminDefined><Question MaxLength=\"9\" MinLength=\"2\"><![CDATA[New?]]></Question></AdminDefined></RequiredQuestions>";
		// An empty Random removes nsimRandomQuestions from the set.
		console.post("PolicyChallengeSetPage", SAMPLE_SET, "NumRandomToAsk", "1", "Required", changed, "Random", "");
		assertEquals(changed, console.value(SAMPLE_SET, "nsimRequiredQuestions"));
		assertNull(console.value(SAMPLE_SET, "nsimRandomQuestions"));
		assertFalse("0".equals(console.value(SAMPLE_POLICY, "nsimChallengeSetGUID")));
	}

	/**
	 * Writes the GUID straight into the directory. The attribute must already exist, which the
	 * forgotten-page post in the calling test ensures.
	 */
	private void setGuid(String guid) throws Exception
	{
		NSObject policy = console.entry(SAMPLE_POLICY);
		policy.getAttribute("nsimChallengeSetGUID").removeAllComponents();
		policy.getAttribute("nsimChallengeSetGUID").addComponent(NDSSyntax.SYN_CI_STRING.createValueComponent(guid));
		console.directory.update(policy);
	}

	@Test
	public void questionsEditor()
	{
		// The editor's first call reports initialState. An edit carrying a Question fills the page
		// with an empty Min_Length. The state name is case sensitive, so "Edit" fails with the
		// eMFrame error text.
		assertEquals("initialState", line(console.task("PolicyQuestions"), "data nextState = "));
		String edit = console.task("PolicyQuestions", "nextState", "edit", "Question", "Pet?", "QType", "Required");
		assertEquals("pwdpolicy/PolicyQuestions.jsp", line(edit, "page: "));
		assertEquals("Pet?", line(edit, "data Question = "));
		assertEquals("", line(edit, "data Min_Length = "));
		String unknown = console.task("PolicyQuestions", "nextState", "Edit");
		assertEquals("false", line(unknown, "result: "));
		assertEquals("Task received invalid nextState:Edit", line(unknown, "attribute eMFrame.Error = "));
	}

	@Test
	public void wizardAndListHelpers()
	{
		// Both RPC helpers answer true, and GetCSListRPC renders its results page.
		assertEquals("true", line(console.task("WizRPC", "merge", "pwdpolicy.PolicyNameWiz"), "result: "));
		String list = console.task("GetCSListRPC");
		assertEquals("true", line(list, "result: "));
		assertEquals("pwdpolicy/GetCSListResults.jsp", line(list, "page: "));
	}
}
