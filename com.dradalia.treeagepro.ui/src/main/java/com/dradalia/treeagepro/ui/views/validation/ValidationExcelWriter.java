/*
 * Exports validation results to a new sheet of the inherited workbook, with fixed column widths, a
 * header row and one row per item, and then stores the workbook and opens it.
 */
package com.dradalia.treeagepro.ui.views.validation;

import com.dradalia.treeagepro.ui.util.ExcelWriter;

import java.io.IOException;
import java.util.List;

import org.apache.poi.ss.usermodel.Sheet;
import org.eclipse.core.runtime.CoreException;

class ValidationExcelWriter extends ExcelWriter {
	public ValidationExcelWriter() throws IOException {
		super("Validation");
	}
	
	public void vriteValidationResults(List<ValidationPage.ValidationTableItem> items) 
			throws IOException, CoreException {
		Sheet sheet = workbook.createSheet("Validation results");
		// POI column widths are in 1/256ths of a character, so 7500 is about 29 characters and
		// 15000 about 58.
		sheet.setColumnWidth(0, 7500);
		sheet.setColumnWidth(1, 7500);
		sheet.setColumnWidth(2, 15000);
		sheet.setColumnWidth(3, 5000);
		sheet.setColumnWidth(4, 15000);
		
		addHeaderRow(sheet, new Object[] {
				"Validator Name", 
				"Status", 
				"Message", 
				"Context",
				"Description"
		});
		
		for (ValidationPage.ValidationTableItem item: items) {			
			addRow(sheet, new Object[] {
				item.name,
				item.status.name(),
				item.message,
				ValidationLogView.getSourceName(item.source),
				item.description
			});
		}
		store();
		openInExcel();
	}

}
