// Stand-in for smartlib's StringUtil (smartlib is an outside library that no registry serves):
// only the call TestExportData makes.
package smartlib.util;

public class StringUtil {
	public static String nvl(String value, String defaultValue) {
		return value == null ? defaultValue : value;
	}
}
