/*
 * Holds a report's id, name, model name, parameters and preferences, and writes the report content
 * to workspace files. The basic constructor seeds the parameters with the model name. The copying
 * constructors take name and model name from another input, then replace the fresh parameters with
 * that input's object, so both inputs share it. save asks the resource helper for a temporary file
 * and streams it into the target or an autosave file. It then deletes the temporary file.
 */
package com.dradalia.treeagepro.report;

import com.google.common.base.Strings;
import com.dradalia.treeagepro.core.util.ResourcesManager;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.util.ErrorHandler;
import com.dradalia.treeagepro.util.IOUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.URI;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;

public abstract class BaseReportInput<T> implements IReportContextInput<T>{

	private final String reportId;
	private final String name;
	private String modelName;
	protected ReportParameters reportParameters;
	/**
	 * Fixed at construction; the copying constructors default to the other input's stamp.
	 */
	private final long modificationStamp;
	private TreePreferencesCache treePreferences;
	// Last saved file, used as the base location for auto save
	private IFile lastFile;
	
	public BaseReportInput(String reportId, String name, String modelName, long modificationStamp) {
		super();
		this.reportId = reportId;
		this.name = name;
		this.modelName = modelName;
		this.modificationStamp = modificationStamp;
		reportParameters = new ReportParameters();
		// A null or empty model name adds no data provider parameter.
		if (!Strings.isNullOrEmpty(modelName)) {
			reportParameters.putDataProviderParameter("modelName", modelName);
		}
	}
	
	public BaseReportInput(IReportContextInput<?> otherContext, String reportId) {
		this(otherContext, reportId, otherContext.getModificationStamp());
	}
	
	public BaseReportInput(IReportContextInput<?> otherContext, String reportId, long modificationStamp) {
		this(reportId, otherContext.getName(), otherContext.getModelName(), modificationStamp);
		// Runs after this(...), so the parameters built there are discarded in favour of the
		// shared object.
		reportParameters = otherContext.getReportParameters();
	}

	public void setTreePreferences(TreePreferencesCache treePreferences) {
		this.treePreferences = treePreferences;
	}
	
	@Override
	public ReportParameters getReportParameters() {
		return reportParameters;
	}

	@Override
	public void setReportParameters(ReportParameters reportParameters) {
		this.reportParameters = reportParameters;
	}

	@Override
	public long getModificationStamp() {
		return modificationStamp;
	}

	@Override
	public String getReportId() {
		return reportId;
	}

	@Override
	public final String getName() {
		return name;
	}

	@Override
	public String getModelName() {
		return modelName;
	}	
	
	protected void setModelName(String modelName) {
		this.modelName = modelName;
	}

	@Override
	public TreePreferencesCache getTreePreferences() {
		return treePreferences;
	}
	
	@Override
	public void save(IFile file, ICustomResourceHelper resourceHelper, IProgressMonitor pm, boolean autosave) {
		String fName=null;
		BufferedInputStream is=null;
		try {
			// The helper returns a path to a temporary file that is read here and deleted in the
			// finally block.
			fName = resourceHelper.toZipContent(getReportId());
			is = new BufferedInputStream(new FileInputStream(fName));
			// An explicit file takes priority over autosave and becomes the base location for
			// later autosaves.
			if (file != null) {
				if (file.exists()) {
					file.setContents(is, true, false, pm);
				} else {
					file.create(is, true, pm);
				}
				lastFile=file;
			} else if (autosave) {
				// Autosave does nothing until a file has been saved explicitly at least once.
				if (lastFile != null) {
					URI uri = lastFile.getLocationURI();
					// "-autosave" is appended to the location URL, so file:/ws/a.rep becomes
					// file:/ws/a.rep-autosave.
					URI newUri = new URI(uri.toURL().toExternalForm() + "-autosave");
					IFile f2 = ResourcesManager.getInstance().findFileResourceByLocation(newUri);
					if (f2.exists()) {
						f2.setContents(is, true, false, pm);
					} else {
						f2.create(is, true, pm);
					}
				}
			}
		} catch (Exception e1) {
			// Any failure, including one from the helper, is passed to ErrorHandler.wrap; the
			// finally block still runs.
			ErrorHandler.wrap(e1);
		} finally {
			IOUtils.closeQuietly(is);
			// fName stays null when toZipContent threw, so there is then nothing to delete.
			if (fName != null) {
				new File(fName).delete();
			}
		}
		
	}
}
