/*
 * Runs the spreadsheet comparison from the command line: main calls compareResults with fixed
 * workbook paths, one key header and an output directory, and ignores the result. copySrcResultSet
 * builds an H2 table Results from the golden workbook, with every row marked 'No Target', and
 * returns the key as table column indexes. Compare_Target matches each target row against that
 * table by key, updates statuses, writes a CSV report and deletes the database. Both steps work on
 * the database named test in the save directory and must run in this order.
 */
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import jxl.Sheet;
import jxl.Workbook;

import org.h2.tools.DeleteDbFiles;

public class testCompare {

	public static void main(String[] args) {
		    String sourcePath="C:\\Eclipse Workspace\\DF_Header1.xls";
			String targetPath="C:\\Eclipse Workspace\\DF_Header2.xls";
			String Key = "PRIMARYVENDORNUMBER";
			String saveResults="C:\\Eclipse Workspace\\";
			
			// The first path is passed as the target and the second as the golden copy; the
			// outcome shows only in console output and the CSV report.
			compareResults(sourcePath,targetPath,Key,saveResults);
			
          
	}
	public static boolean compareResults(String SourcePath,String GCPath,String Key,String savepath){
		// Stays Failed if an exception escapes the called methods.
		String TCStatus = "Failed";
		try {
			// The golden load runs first as the argument; its null result on error makes the
			// comparison return N/A.
			TCStatus = Compare_Target(SourcePath,copySrcResultSet(GCPath,Key,savepath),savepath);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Only "Passed" gives true; "N/A" from a failed load or comparison counts as false.
		if (TCStatus == "Passed") {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Loads the golden copy workbook into the H2 Results table.
	 * 
	 * @param gldWBPath
	 *            The path of Golden Copy, String Type
	 * @param Key
	 *            Comma separated key column names
	 * @param Savepath
	 *            Directory of the H2 database
	 * @return the key with its column names replaced by column indexes, or
	 *         null on error
	 */
	public static String copySrcResultSet(String gldWBPath,String Key,String Savepath) {
		Connection conn = null;
		Workbook wbSrc = null;

		// input Excel workbooks
		File inputWorkbook = null;

		try {
			String AlterQuery = "ALTER TABLE Results ADD PRIMARY KEY (ID)";

			
		      // delete the database named 'test' in the save directory
		      DeleteDbFiles.execute(Savepath, "test", true);
			Class.forName("org.h2.Driver");
			// This is the same database location that Compare_Target opens and later deletes.
			conn = DriverManager.getConnection("jdbc:h2:" + Savepath + "/test");
			inputWorkbook = new File(gldWBPath);
			wbSrc = Workbook.getWorkbook(inputWorkbook);

			// Get the first sheet
			Sheet sheet = wbSrc.getSheet(0);
			Statement stat = conn.createStatement();
			String tableName = null;
			StringBuilder sb = new StringBuilder(1024);
			StringBuilder sbcolNames = new StringBuilder();
			StringBuilder sbcolValues = new StringBuilder();
			// Creating Table
			if (sheet.getColumns() > 0) {
				sb.append("Create table ").append("Results").append(" ( ");
				// With ID as table column 1, the key rewrite below numbers a key found in sheet
				// column col as col+2.
				sb.append("ID INTEGER( 10 ) NOT NULL AUTO_INCREMENT");
				for (int col = 0; col < sheet.getColumns(); col++) {
					String columnName = sheet.getCell(col, 0).getContents();
					String columnType = sheet.getCell(col, 0).getType()
							.toString();
					// All data columns are created as text regardless of the cell type.
					columnType = "VARCHAR";
					// Blank headers get no column here and are skipped by the insert loop as well,
					// keeping the names and values aligned.
					if (columnName.replace(" ", "").length() == 0) {

					} else {
						if (sbcolNames.length() > 0) {
							sbcolNames.append(", ");
						}
						sb.append(", ");
						String quotedName = quoteIdentifier(columnName.trim()
								.toUpperCase(Locale.ENGLISH));
						sb.append(quotedName).append(" ").append(columnType);

						sbcolNames.append(quotedName);
						// The key part must equal the raw header text exactly. Example: Key "CODE"
						// found in sheet column 1 becomes "3".
						if (Arrays.asList(Key.split(",")).contains(columnName)) {
							sb.append(" NOT NULL "); // Key columns are not null
							String[] keyParts = Key.split(",", -1);
							StringBuilder sbKey = new StringBuilder();
							for (int k = 0; k < keyParts.length; k++) {
								if (k > 0) {
									sbKey.append(",");
								}
								sbKey.append(keyParts[k].equals(columnName) ? Integer
										.toString(col + 2) : keyParts[k]);
							}
							Key = sbKey.toString();
						}
					}
				}
			}
			// Each golden row is inserted with status 'No Target' until the comparison changes it.
			sb.append(" ,Status_Cd VARCHAR( 20 ) ) ");
			System.out.println(sb.toString());
			System.out.println(sbcolNames.toString());
			System.out.println("Total Rows are " + sheet.getRows());
			stat.execute(sb.toString());
			stat.execute(AlterQuery);

			// Inserting Record Into Results table
			for (int row = 1; row < sheet.getRows(); row++) {
				for (int col = 0; col < sheet.getColumns(); col++) {
					if (sheet.getCell(col, 0).getContents().replace(" ", "").length() == 0) {
						continue;
					}
					if (sbcolValues.length() > 0) {
						sbcolValues.append(", ");
					}
					
					if (sheet.getCell(col, row).getContents() == null
							&& !sheet.getCell(col, row).getContents()
									.replace(" ", "").equals("")) {
						sbcolValues.append("''");
					} else {
						// Trimmed values have their single quotes doubled before being placed
						// inside the SQL literal.
						sbcolValues.append(
								"'"
										+ sheet.getCell(col, row)
												.getContents().trim()
												.replace("'", "''")
										+ "'")
								.toString();
					}

				}

				stat.execute("INSERT INTO Results ( " + sbcolNames.toString()
						+ ",Status_Cd ) VALUES ( " + sbcolValues.toString()
						+ " ,'No Target');");
				sbcolValues.setLength(0);
			}
			// The rewritten key, such as "3", is what Compare_Target splits and uses for both
			// lookup and report ordering.
			return Key;
		} catch (Exception ex) {
			System.out.println("ERROR :" + ex.getMessage());
			ex.printStackTrace();
			// A null return makes the comparison report N/A.
			return null;

		} finally {
			inputWorkbook = null;
			if (wbSrc != null) {
				wbSrc.close();
			}
			if (conn != null) {
				try {
					conn.close();
					conn = null;
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Checks every target row against the golden table by key: one golden hit becomes 'Match' or
	 * 'Mismatch', several become 'Multi Source', and none adds a 'No Source' row. Returns Passed
	 * only when nothing failed and no golden row remains 'No Target'.
	 */
	public static String Compare_Target(String srcWBPath, String Key,String savepath) {
		Connection conn = null;
		String TCStatus = Key == null ? "N/A" : "Passed"; // no golden copy loaded: nothing compared
		int Count = 0;
		// input Excel workbooks
		File inputWorkbook = null;
		Workbook wbSrc = null;

		try {
			if (Key != null) {
				ResultSet rsQSrc = null;
				ResultSetMetaData rsmdresultSrc = null;
				if (Key == null) {
					Key = "1";
				}
				String[] KeyString = Key.split(",");

				Class.forName("org.h2.Driver");
				conn = DriverManager.getConnection("jdbc:h2:" + savepath + "/test");


				// Get Source Excel
				inputWorkbook = new File(srcWBPath);
				wbSrc = Workbook.getWorkbook(inputWorkbook);

				// Get the first sheet
				Sheet sheet = wbSrc.getSheet(0);

				Statement statSel = conn
						.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
								ResultSet.CONCUR_UPDATABLE);
				// This query returns no rows and is used only for the column metadata.
				rsQSrc = statSel.executeQuery("SELECT * FROM Results WHERE 1=2");
				rsmdresultSrc = rsQSrc.getMetaData();

				String ColString = "";
				// For ID, two data columns and Status_Cd, the loop makes three placeholders and
				// the trailing ",?" adds the fourth.
				for (int i = 0; i < rsmdresultSrc.getColumnCount() - 1; i++) {
					if (ColString != "")
						ColString += ",";
					ColString += "?";
				}
				PreparedStatement preStat = conn
						.prepareStatement("INSERT INTO Results VALUES ( "
								+ ColString + ",?)");
				// The ID parameter stays null for every batched row because addBatch keeps
				// parameter values.
				preStat.setObject(1, null); // ID: H2 fills it in
				// Inserting Record Into Results table
				for (int row = 1; row < sheet.getRows(); row++) {
					Count++;
					// String Select Query
					StringBuilder selQuery = new StringBuilder();
					for (String s : KeyString) {
						if (!isNumeric(s)) {
							s = "1";
						}
						if (selQuery.length() > 0) {
							selQuery.append(" AND ");
						}

						// Key index s picks table column s and target sheet column s-2, e.g. "3"
						// compares "CODE" with the text in sheet column 1.
						selQuery.append(quoteIdentifier(rsmdresultSrc.getColumnName(Integer
								.parseInt(s)))
								+ " = '"
								+ sheet.getCell(Integer.parseInt(s) - 2, row)
										.getContents().trim()
										.replace("'", "''") + "'");

					}
					if (selQuery != null) {
						// A scroll-insensitive, updatable result lets the loop count the matches
						// and set statuses in place.
						rsQSrc = statSel.executeQuery("SELECT * FROM Results WHERE  ( " + selQuery.toString() + ")");
						rsmdresultSrc = rsQSrc.getMetaData();
					}

					System.out.println("SELECT * FROM Results WHERE   "
							+ selQuery.toString());

					int columnCountSrc = rsmdresultSrc.getColumnCount();
					StringBuilder sbcolValues = new StringBuilder();

					// Checks if there are record present in source when no
					// record is returned from target
					if (!rsQSrc.next()) {
						for (int i = 2; i < columnCountSrc; i++) {
							if (i > 1) {
								sbcolValues.append(", ");
							}
							if (sheet.getCell(i - 2, row).getContents() != null) {
								preStat.setObject(i, sheet.getCell(i - 2, row)
										.getContents());
							} else {
								preStat.setObject(i, "");
							}
						}
						preStat.setObject(columnCountSrc, "No Source");
						TCStatus = "Failed";
						preStat.addBatch();
					} else {
						// The position of the last row is the match count; beforeFirst rewinds for
						// the update loop.
						rsQSrc.last();
						int SrcRowCount = rsQSrc.getRow();
						rsQSrc.beforeFirst();
						while (rsQSrc.next()) {

							// Several golden rows with the same key are each marked 'Multi Source'
							// and fail the run.
							if (SrcRowCount > 1) {
								rsQSrc.updateObject("Status_Cd", "Multi Source");
								TCStatus = "Failed";
							} else if (SrcRowCount == 1) {
								Boolean isMatch = true;
								System.out.println("Column count is : "
										+ columnCountSrc);
								// Columns are compared positionally and trimmed: sheet column i-2
								// against table column i.
								for (int i = 2; i < columnCountSrc; i++) {
									if (i == 1) {
										isMatch = true;
									} else {

										if (sheet.getCell(i - 2, row)
												.getContents() != null
												&& !sheet.getCell(i - 2, row)
														.getContents().trim()
														.equals(rsQSrc
																.getObject(i)
																.toString()
																.trim())) {
											isMatch = false;
										}

									}

								}
								if (isMatch) {
									rsQSrc.updateObject("Status_Cd", "Match");
								} else {
									// Besides marking the golden row, a copy of the target row
									// with status 'Mismatch' is queued for insertion.
									rsQSrc.updateObject("Status_Cd", "Mismatch");
									for (int i = 2; i < columnCountSrc; i++) {
										if (i > 1) {
											sbcolValues.append(", ");
										}
										if (sheet.getCell(i - 2, row)
												.getContents() != null) {
											preStat.setObject(i, sheet.getCell(
													i - 2, row).getContents());
										} else {
											preStat.setObject(i, "");
										}
									}
									preStat.setObject(columnCountSrc, "Mismatch");
									preStat.addBatch();
									TCStatus = "Failed";
								}
							}
							rsQSrc.updateRow();

						}

					}
				}

				// The batched rows are inserted after the loop, so they are never picked up by
				// later lookups.
				preStat.executeBatch();

				// Any golden row still marked 'No Target' had no counterpart in the target and
				// fails the run.
				rsQSrc = statSel
						.executeQuery("SELECT Count(*) FROM Results WHERE Status_Cd = 'No Target'");
				rsQSrc.next();
				if (rsQSrc.getInt(1) > 0) {
					TCStatus = "Failed";
				}

				rsQSrc = statSel
						.executeQuery("SELECT Count(*) FROM Results");
				rsQSrc.next();
				System.out.println(":Total Records Compared "
						+ rsQSrc.getObject(1).toString());
				System.out.println(":Saving the Results...");
				String Filename = "Comparision Report_"+new SimpleDateFormat("yyyyMMddhhmmss").format(new Date()).toString();
				// The report contains every row of the table, ordered by the key's column
				// positions, in a CSV file with a timestamp in its name.
				ResultSet tempRs = statSel.executeQuery("CALL CSVWRITE('"+savepath+"/"+Filename+".csv', 'SELECT * FROM Results ORDER BY "+Key+"')");
				// After an explicit close the connection is nulled so that the finally block skips
				// it.
				conn.close();
				conn = null;
				DeleteDbFiles.execute(savepath, "test", true);
				tempRs=null;
			}

			return TCStatus;
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
			ex.printStackTrace();
			// Exceptions yield N/A, which compareResults reports as false.
			return "N/A";
		} finally {
			inputWorkbook = null;
			if (wbSrc != null) {
				wbSrc.close();
			}
			// Only an exception path leaves the connection open here; the database is then deleted
			// too.
			if (conn != null) {
				try {
					conn.close();
					conn = null;
					DeleteDbFiles.execute(savepath, "test", true);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Double quotes wrap the name and inner quotes are doubled, e.g. A"B becomes "A""B".
	 */
	private static String quoteIdentifier(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	/**
	 * Any text accepted by Double.parseDouble counts as numeric; null and other text such as
	 * "CODE" do not.
	 */
	public static boolean isNumeric(String str)
	{
	  try
	  {  
		if (str==null){
			throw new NumberFormatException();
		}
		else{
	    double d = Double.parseDouble(str);
	    }
		}  
	  catch(NumberFormatException nfe)  
	  {  
	    return false;  
	  }  
	  return true;  
	}

}
