/*
 * Integer checks and a null-preserving toString used by path parsing and JsonStore.
 */
package app.store;

public class Texts {
    public static boolean isInteger(String strNum) {
        return (strNum!=null?strNum.trim().matches(getIntegerPattern()):false);
    }
    public static String toStringOrNull(Object data){
        if(data==null){
            return null;
        }
        return data.toString();
    }
    public static String getIntegerPattern(){
        // Matches "7" or "-12"; "+7" and "1.5" fail.
        return "(|-)[0-9]+";
    }
}
