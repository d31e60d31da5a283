/*
 * Holds the localized text for the license dialogs as public static String fields that Eclipse NLS
 * fills in once, when the class is loaded. The static initializer binds the BUNDLE_NAME properties
 * files to this class and gives each field the value whose key matches the field's name, taking
 * the file for the current locale. Callers read the fields directly, e.g. NetworkServerDialog uses
 * LicenseManagerDialog_ServerHostName as its host label.
 */
package com.dradalia.treeagepro.license.ui.l10n;

import org.eclipse.osgi.util.NLS;

@SuppressWarnings("squid:S1118")
public final class Messages extends NLS {

	/**
	 * Bundle base name: NLS loads messages.properties from the l10n package, preferring a locale
	 * variant such as messages_fr.properties when present.
	 */
	private static final String BUNDLE_NAME = "com.dradalia.treeagepro.license.ui.l10n.messages";

	/**
	 * NLS assigns these fields by reflection, so each must stay public, static and non-final, and
	 * its name must match a key in the properties files exactly; renaming a field means renaming
	 * its key in every locale file.
	 */
	public static String dlg_LicenseAgreementConfirmation_RightClickToPrint;

	public static String dlg_LicenseManagerDialog_Expired;

	public static String dlg_LicenseManagerDialog_forAssistanceContact;

	public static String dlg_LicenseManagerDialog_unknownError;

	public static String dlg_LicenseManagerDialog_getMoreDetails;

	public static String dlg_LicenseManagerDialog_killCode;

	public static String dlg_LicenseManagerDialog_killCodePleaseSend;

	public static String dlg_LicenseManagerDialog_Reason;

	public static String dlg_LicenseManagerDialog_trialPeriod;

	public static String dlg_LicenseManagerDialog_unableToUnlock;

	public static String dlg_LicenseManagerDialog_ViewLicenceAgreement;

	/**
	 * The dlg_LicenseUserInfo_ fields form one group; like every field here, each name is also its
	 * bundle key.
	 */
	public static String dlg_LicenseUserInfo_address;

	public static String dlg_LicenseUserInfo_address2;

	public static String dlg_LicenseUserInfo_city;

	public static String dlg_LicenseUserInfo_country;

	public static String dlg_LicenseUserInfo_firstName;

	public static String dlg_LicenseUserInfo_lastName;

	public static String dlg_LicenseUserInfo_mailAddress;

	public static String dlg_LicenseUserInfo_organization;

	public static String dlg_LicenseUserInfo_phone;

	public static String dlg_LicenseUserInfo_stateProvince;

	public static String dlg_LicenseUserInfo_title;

	public static String dlg_LicenseUserInfo_yellowRequiredField;

	public static String dlg_LicenseUserInfo_zipPostalCode;

	public static String dlg_LicenseUserInfo_topText;
	/**
	 * This field's odd name is also its key, so the properties files must use the same spelling.
	 */
	public static String dlg_LicenseUserInfo_unf8NotSupported;

	/**
	 * The TLSDialog_ group of three fields.
	 */
	public static String TLSDialog_MaxTokens;

	public static String TLSDialog_AvailableTokens;

	public static String TLSDialog_AvailableTokensNotAvailable;

	/**
	 * The LicenseAgreementConfirmation_ group of three fields.
	 */
	public static String LicenseAgreementConfirmation_IAgree;

	public static String LicenseAgreementConfirmation_message;

	public static String LicenseAgreementConfirmation_title;

	/**
	 * The LicenseManagerDialog_ group, the largest; several of these fields are read by the
	 * network server and serial number dialogs.
	 */
	public static String LicenseManagerDialog_annMaintainUrl;

	public static String LicenseManagerDialog_Change;

	public static String LicenseManagerDialog_contactingDradaLia;

	public static String LicenseManagerDialog_CopyButton;

	public static String LicenseManagerDialog_DeleteLicense;

	public static String LicenseManagerDialog_DeleteLicenseDesc;

	public static String LicenseManagerDialog_ViewLicense;

	public static String LicenseManagerDialog_DisableLicenseDesc;

	public static String LicenseManagerDialog_DisableLicenseLabel;

	/**
	 * Used as the shell title of SerialNumberDialog.
	 */
	public static String LicenseManagerDialog_enterSerialNumber;

	public static String LicenseManagerDialog_enterSerialNumberNote;

	public static String LicenseManagerDialog_confirmSerialNumberNote;

	public static String LicenseManagerDialog_error;

	public static String LicenseManagerDialog_AnnualExpires;

	public static String LicenseManagerDialog_StandardExpires;

	public static String LicenseManagerDialog_TrialExpires;

	public static String LicenseManagerDialog_InetAuthDesc;

	public static String LicenseManagerDialog_InetAuthLabel;

	public static String LicenseManagerDialog_InetDemoAuth;

	public static String LicenseManagerDialog_InetDemoAuthDesc;

	public static String LicenseManagerDialog_internetAuthorizationError;

	public static String LicenseManagerDialog_KillLicenseMessage2;

	public static String LicenseManagerDialog_LicenseInformation;

	public static String LicenseManagerDialog_LicenseLabel;

	public static String LicenseManagerDialog_licenseManagerError;

	public static String LicenseManagerDialog_licenseReleaseInfo;

	public static String LicenseManagerDialog_licenseOkInfo;

	public static String LicenseManagerDialog_ManAuthDesc;

	public static String LicenseManagerDialog_ManAuthLabel;

	public static String LicenseManagerDialog_ManDemoAuth;

	public static String LicenseManagerDialog_ManDemoAuthDesc;

	public static String LicenseManagerDialog_ModulesLabel;

	/**
	 * Description text in NetworkServerDialog, which wraps it at a 500-pixel width hint.
	 */
	public static String LicenseManagerDialog_NetworkLicenseServerDescription;

	/**
	 * Shell title of NetworkServerDialog.
	 */
	public static String LicenseManagerDialog_NetworkLicenseServerSettings;

	public static String LicenseManagerDialog_ReleaseLicenseWarning;

	public static String LicenseManagerDialog_RemoveLicenseGroup;

	public static String LicenseManagerDialog_ReplaceLabel;

	public static String LicenseManagerDialog_SerialNumberGroup;

	public static String LicenseManagerDialog_SerialNumber;

	/**
	 * Label beside the host name field in NetworkServerDialog.
	 */
	public static String LicenseManagerDialog_ServerHostName;

	public static String LicenseManagerDialog_SupportInfoDesc;

	public static String LicenseManagerDialog_SupportInfoLabel;

	public static String LicenseManagerDialog_Title;

	public static String LicenseManagerDialog_TitleDemo;

	public static String LicenseManagerDialog_TitleTrial;

	public static String LicenseManagerDialog_DradaLiaPro;

	public static String LicenseManagerDialog_UnlockDradaLia;

	/**
	 * Text of the checkbox and, on the next field, its tooltip; NetworkServerDialog shows the
	 * checkbox only when a server is already configured.
	 */
	public static String LicenseManagerDialog_UseNetworkLicenseServer;

	public static String LicenseManagerDialog_UseNetworkLicenseServerToolTip;

	public static String LicenseManagerDialog_AuthorizeGroupLabel;

	public static String LicenseManagerDialog_helpTooltip;

	public static String LicenseManagerDialog_helpURL;

	/**
	 * The LicenseManagerStartup_ group of three fields.
	 */
	public static String LicenseManagerStartup_Error;

	public static String LicenseManagerStartup_licenseInit;
	public static String LicenseManagerStartup_InstallXullrunner;

	/**
	 * The ManualAuthorizationDialog_ group, which runs to the last field.
	 */
	public static String ManualAuthorizationDialog_step1;

	public static String ManualAuthorizationDialog_step2;

	public static String ManualAuthorizationDialog_step3;

	public static String ManualAuthorizationDialog_step4;

	public static String ManualAuthorizationDialog_contactTitle;

	public static String ManualAuthorizationDialog_contactNotes;

	public static String ManualAuthorizationDialog_contactSubmit;

	public static String ManualAuthorizationDialog_emailButton;

	public static String ManualAuthorizationDialog_emailCodeLink;

	public static String ManualAuthorizationDialog_errorTitle;

	public static String ManualAuthorizationDialog_infoText;

	public static String ManualAuthorizationDialog_infoTitle;

	public static String ManualAuthorizationDialog_pasteKeyButton;

	public static String ManualAuthorizationDialog_phoneContent;

	public static String ManualAuthorizationDialog_serialLabel;

	public static String ManualAuthorizationDialog_serialDescription;

	public static String ManualAuthorizationDialog_siteCodeLabel;

	public static String ManualAuthorizationDialog_siteCodeDescription;

	public static String ManualAuthorizationDialog_siteKeyLabel;

	public static String ManualAuthorizationDialog_siteKeyDescription;

	public static String ManualAuthorizationDialog_siteKeyRequired;

	public static String ManualAuthorizationDialog_submitCodeButton;

	public static String ManualAuthorizationDialog_title;

	public static String ManualAuthorizationDialog_couldNotBeAuthorized;

	public static String ManualAuthorizationDialog_authorize;

	public static String ManualAuthorizationDialog_unlockNotes;

	public static String ManualAuthorizationDialog_maintenanceExpired;

	static {

		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * No instances are made; the first read of any field loads the class and runs the static
	 * initializer, so values are in place before a dialog reads them.
	 */
	private Messages() {}
}
