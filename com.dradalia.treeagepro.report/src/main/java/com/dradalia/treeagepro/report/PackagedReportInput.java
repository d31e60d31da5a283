/*
 * Opens a saved report package, a zip held in a workspace file, and turns it into report input.
 * The constructor opens the zip and keeps it open. It reads "config.properties" into both the
 * report config and a tree-preference cache. It reads optional serialized data and design
 * parameter maps. It copies any embedded database to a temporary file. The open ZipFile is what
 * getContextObject hands out until dispose closes it. save writes a zip built by the helper to a
 * given file, back over this input's own file, or to an "-autosave" file beside it.
 */
package com.dradalia.treeagepro.report;

import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.ResourcesManager;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.l10n.Messages;
import com.dradalia.treeagepro.util.ErrorHandler;
import com.dradalia.treeagepro.util.IOUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public abstract class PackagedReportInput extends BaseReportInput<ZipFile> {

	// the parameter maps ReportHelper.toZipContent writes hold the program's own values, the JDK's values and
	// collections (boxed numbers, strings, lists, maps, Properties, Locale), Guava's immutable collections (their
	// serialized forms read back as the package's own list, map and set classes) and the tornado chart's colours;
	// arrays are checked by element type
	private static final ObjectInputFilter PARAMS_FILTER = ObjectInputFilter.Config.createFilter(
			"java.lang.*;java.util.*;java.awt.Color;com.google.common.collect.*;com.dradalia.**;!*");

	/**
	 * Workspace file this input was read from; save with no target file writes back over it, or
	 * beside it when autosaving.
	 */
	private final IFile file;
	/**
	 * Stays open from the constructor until dispose; saving over the own file closes it and opens
	 * it again.
	 */
	private ZipFile zipfile;
	/**
	 * Holds the package's "config.properties"; its "id" may be replaced while the design
	 * parameters are read.
	 */
	private Properties config;
	private TreePreferencesCache treePreferences;

	public PackagedReportInput(IFile file) {
		// getLocation is null when the resource has no local file-system location, and the plain
		// file name is used then.
		super(file.getName(), file.getLocation() == null ? file.getName() : file.getLocation().toFile().getName(), null, file.getModificationStamp());
		this.file = file;
		try {
			zipfile = new ZipFile(file.getRawLocation().toOSString());
			try (InputStream in = zipfile.getInputStream(zipfile.getEntry("config.properties"))) {
				config = new Properties();
				config.load(in);
				@SuppressWarnings("deprecation")
				TreePreferencesSet pref = TreeFactory.eINSTANCE.createTreePreferencesSet();
				for(Object key : config.keySet()) {
					// Every config key becomes a tree preference, with the value passed through
					// toString.
					TreePreferencesUtils.setPref(pref, (String) key, config.get(key).toString());
				}
				treePreferences = new TreePreferencesCache(pref);
			}
			if(zipfile.getEntry("dataparams.map") != null) {
				// reportParameters is inherited and may still be null here, so it is created only
				// when missing.
				if(this.reportParameters == null) {
					this.reportParameters = new ReportParameters();
				}
				try (InputStream in = zipfile.getInputStream(zipfile.getEntry("dataparams.map"));
						ObjectInputStream ois = new ObjectInputStream(in)) {
					// The filter is set before readObject, so a class outside the filter makes
					// readObject throw InvalidClassException, an IOException. The outer handler
					// catches it, and the database and model-name steps below are then skipped.
					ois.setObjectInputFilter(PARAMS_FILTER);
					@SuppressWarnings("unchecked")
					Map<String, Object> dataParams = (Map<String, Object>) ois.readObject();
					this.reportParameters.setDataProviderParameters(dataParams);
				} catch (ClassNotFoundException e) {
					// A missing class is only logged; construction goes on without the data
					// parameters.
					LoggingUtil.getLog().error("", e);
				}
			}
			if(zipfile.getEntry("designparams.map") != null) {
				if(this.reportParameters == null) {
					this.reportParameters = new ReportParameters();
				}
				try (InputStream in = zipfile.getInputStream(zipfile.getEntry("designparams.map"));
						ObjectInputStream ois = new ObjectInputStream(in)) {
					ois.setObjectInputFilter(PARAMS_FILTER);
					@SuppressWarnings("unchecked")
					Map<String, Object> designParams = (Map<String, Object>) ois.readObject();
					this.reportParameters.setReportDesignParameters(designParams);
					String reportId = this.config.getProperty("id");
					// A text-report id is replaced by the first design-parameter key when that key
					// is a Monte Carlo chart id. For example, "montecarlo-main-text-1" with first
					// key "montecarlo-dist-chart" makes getReportId return
					// "montecarlo-dist-chart".
					if(reportId != null && reportId.startsWith("montecarlo-main-text-")) {
						String key = designParams.keySet().iterator().next();
						if(key.startsWith("montecarlo-") && key.endsWith("chart")) {
							this.config.setProperty("id", key);
						}
					}
				} catch (ClassNotFoundException e) {
					LoggingUtil.getLog().error("", e);
				}
			}
			try {
				// unzipDatabase runs first; createReportParameters then makes sure
				// reportParameters exists before "modelName" is read. An empty path means the
				// package has no database, and DATA_CONTEXT_INPUT is set instead.
				String databasePath = unzipDatabase();
				createReportParameters();
				setModelName(this.reportParameters.getStringParam("modelName"));
				if (databasePath.isEmpty()) {
					this.reportParameters.putDataProviderParameter("DATA_CONTEXT_INPUT", true);
				}
			} catch (IOException e) {
				ErrorHandler.wrap(e);
			}
		} catch (IOException e) {
			ErrorHandler.wrap(e);
		}
	}

	private String unzipDatabase() throws IOException {
		// Either entry triggers extraction. "datasource" is copied to the temp path itself and
		// "datasource.mv.db" to that path plus ".mv.db". An entry that is absent is skipped.
		if(zipfile.getEntry("datasource.mv.db") != null || zipfile.getEntry("datasource") != null) {

			String databasePath = null;
			try {
				databasePath = ResourcesManager.getInstance().getNewTempFileAbsolutePath("DATA-", "", null);
			} catch (CoreException e) {
				LoggingUtil.getLog().error("", e);
				throw new IOException(e);
			}

			unzipDataFile(databasePath, "datasource", "");
			unzipDataFile(databasePath, "datasource", ".mv.db");

			if (this.reportParameters == null) {
				this.reportParameters = new ReportParameters();
			}
			// Store the base path without extension under "databasePath" for the data provider.
			this.reportParameters.getDataProviderParameters().put("databasePath", databasePath);

			return databasePath;
		}
		return "";
	}

	protected void createReportParameters() {
		if (this.reportParameters == null) {
			this.reportParameters = new ReportParameters();
		}
	}

	private void unzipDataFile(String databasePath, String dataFile, String extension) throws IOException {
		ZipEntry entry = zipfile.getEntry(dataFile + extension);
		if (entry != null) {
			try (InputStream in = zipfile.getInputStream(entry)) {
				// REPLACE_EXISTING lets the copy write over the temporary file just reserved at
				// this path.
				Files.copy(in, Paths.get(databasePath + extension), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	@Override
	public TreePreferencesCache getTreePreferences() {
		// Falls back to an empty cache when the constructor failed before the preferences were
		// built.
		return treePreferences != null ? treePreferences : new TreePreferencesCache(null);
	}

	@Override
	public ReportParameters getReportParameters() {
		return this.reportParameters;
	}

	@Override
	public void setReportParameters(ReportParameters reportParameters) {
		this.reportParameters = reportParameters;
	}

	@Override
	public String getReportId() {
		return config.getProperty("id");
	}

	@Override
	public ZipFile getContextObject() {
		return zipfile;
	}

	public long getModificationStamp() {
		return file.getModificationStamp();
	}

	public void dispose() {
		try {
			zipfile.close();
		} catch (IOException e) {
			LoggingUtil.getLog().error("", e);
		}
	}

	@Override
	public void save(IFile file, ICustomResourceHelper helper, IProgressMonitor monitor, boolean autosave) {
		monitor.setTaskName(Messages.PackagedReportInput_save);
		String zipPath = null;
		InputStream content = null;
		try {
			zipPath = helper.toZipContent(getReportId());
			content = new BufferedInputStream(new FileInputStream(zipPath));
			if (file != null) {
				if (file.exists()) {
					file.setContents(content, true, false, monitor);
				} else {
					file.create(content, true, monitor);
				}
			} else {
				if (!autosave) {
					// The open zip is closed before its file is rewritten and then opened again,
					// so getContextObject reads the new contents.
					zipfile.close();
					this.file.setContents(content, true, false, monitor);
					zipfile = new ZipFile(this.file.getRawLocation().toOSString());
				} else {
					URI uri = this.file.getLocationURI();
					// Appends "-autosave" to the location URL, e.g. "file:/w/r.zip" becomes
					// "file:/w/r.zip-autosave".
					URI build = new URI(uri.toURL().toExternalForm() + "-autosave");
					IFile autosaveFile = ResourcesManager.getInstance().findFileResourceByLocation(build);
					if (autosaveFile.exists()) {
						autosaveFile.setContents(content, true, false, monitor);
					} else {
						autosaveFile.create(content, true, monitor);
					}
				}
			}
		} catch (Exception e) {
			ErrorHandler.wrap(e);
		}
		finally {
			IOUtils.closeQuietly(content);
			if (zipPath != null) {
				new File(zipPath).delete();
			}
		}
	}

}
