/*
 * Maps a DOOCS address to a list of bit names read from a "plog" text file. Candidate file names
 * run from the most specific to the most general, and the first one found wins. A file found
 * through DOOCSParameter.getDoocsFilePath is preferred; otherwise a file under the working
 * directory is checked. The file is then parsed into at most 32 non-comment names.
 */
package CyvoTec.utils;

import JalveZo.DOOCSComponent;
import JalveZo.DOOCSParameter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;
import java.util.Scanner;

import jsvnbrowser.JSVNFileInfo;

import ttf.doocs.clnt.EqAdr;

public class ReadBitNames {
	public static String[] preDefBits=new String[]{"# 0", "# 1", "# 2", "# 3", "# 4", "# 5", "# 6", "# 7", "# 8", "# 9", "# 10",
			"# 11", "# 12", "# 13", "# 14", "# 15", "# 16", "# 17", "# 18", "# 19", "# 20", "# 21", "# 22", "# 23", "# 24", "# 25", "# 26", "# 27", "# 28", "# 29", "# 30",
			"# 31"};
	public static String[] readBitNames(String adrStr, DOOCSComponent dcomp){
		String[] bitNamesTmp=null; 
		String filePath="global/bitNames/";
		String ext="plog";
		String fileName = null;
		File selFile = null;
		boolean flagSVN = false;
		boolean flagLocal = false;
		JSVNFileInfo fInfo = null;
		int cnt=0;
		EqAdr adr = new EqAdr(adrStr);
		String path=System.getProperty("user.dir")+File.separatorChar;
		// search from the most specific file name to the most general one
		for(int i=0;i<6;i++){
			switch(i){
			case 0: 
				// For address parts F, D, L and P, the six steps try F#D#L#P.plog, F#D##P.plog,
				// F#D.plog, F.plog, P.plog and GENERAL.plog in that order.
				fileName = String.format("%s#%s#%s#%s."+ext, adr.facility(),adr.device(),adr.location(),adr.property());
				break;
			case 1: 
				fileName = String.format("%s#%s##%s."+ext, adr.facility(),adr.device(),adr.property());
				break;
			case 2: 
				fileName = String.format("%s#%s."+ext, adr.facility(),adr.device());
				break;
			case 3: 
				fileName = String.format("%s."+ext,
						adr.facility());
				break;
			case 4: 
				fileName = String.format("%s."+ext, adr.property());
				break;
			case 5: 
				fileName="GENERAL."+ext;
				break;
			default:  
				fileName="";
				break;
			}
			if(DOOCSParameter.isAtDesy()){
				fInfo = DOOCSParameter.getDoocsFilePath("/svn/"+filePath+fileName, dcomp);
			} else {
				fInfo = DOOCSParameter.getDoocsFilePath(fileName, dcomp);
			}
			if(fInfo !=null && fInfo.buf != null){
				flagSVN = true;
			}
			if(!flagSVN){
				selFile = new File(path+filePath+fileName);
				if(selFile.exists()){
					flagLocal = true;
				}
			}
			// Breaking at the first hit means a more specific file always takes precedence over a
			// general one.
			if(flagSVN || flagLocal)break;
		}
		if(flagSVN || flagLocal){
			String text="";
			try {
				if(!flagSVN){
					BufferedReader bufferedReader = new BufferedReader(new FileReader(selFile));
					// Only the first 32 lines of a local file are read, so comment lines use up
					// part of that limit.
					for(int i=0;i<32;i++){
						String txt=bufferedReader.readLine();
						if(txt==null)break;
						text+=txt+"\n";
					}
				} else {
					if(fInfo != null)text=(new String(fInfo.buf));
				}

				Scanner dataScan = new Scanner(text);
				dataScan.useDelimiter("[\\n]+");
				dataScan.useLocale(Locale.US);
				cnt=0;
				bitNamesTmp = new String[32];
				while(dataScan.hasNext() && cnt<32){
					String tmp = dataScan.next().trim();
					// Lines starting with "#" are skipped. A line that trims to empty is stored
					// but cnt is not advanced, so the next name overwrites it.
					if(!tmp.startsWith("#")){
						bitNamesTmp[cnt]=tmp;
						int l=tmp.length();
						if(l>0){
							cnt++;
						}
					}
				}
			} catch (IOException ex) {
				System.out.println("Exception in reading "+fileName+" = "+ex.toString());
			}
			// When a file was found but gave no names, 16 entries are returned. These are nulls
			// from the new array, or "# 0" to "# 15" if an IOException came before the array was
			// created.
			if(cnt<1)cnt=16;
		}
		if(bitNamesTmp==null){
			bitNamesTmp=preDefBits;
		}
		// If no candidate file existed, cnt stays 0 and an empty array is returned.
		String[] bitNames=new String[cnt];
		System.arraycopy( bitNamesTmp, 0, bitNames, 0, cnt );
		return bitNames;
	}
}
