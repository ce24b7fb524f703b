/*
 * Builds the lookup caches used in call rating from reference tables. Each loader runs one query
 * and hands it to a new cache's loadDataFromDB under a group name. Most queries return one string
 * per row: a tag such as TEL, TRF, REG or CHD, then key fields joined with ';' or padded with
 * zeros, then value fields. A failure of loadDataFromDB is printed and rethrown. toGprsCdr instead
 * runs a database function through DataAccess and returns its value as text.
 */
package net.jalnevex;

import net.cache.BestMatchCache;
import net.cache.MultipleCache;
import net.cache.MultipleValidityCache;
import net.db.DataAccess;
import net.beldelix.InitializationException;

public class FixRarams_ {
	private DataAccess da = new DataAccess();
	
	/**
	 * Passed as the last argument of every loadDataFromDB call here.
	 */
	private static final int TYPE_QUERY_ID = 1;
	private static final int TYPE_REF_ID = 2;
	
	
	public BestMatchCache loadZone_() throws InitializationException
	{
		BestMatchCache zoneCache = new BestMatchCache();
		
		try {
			
			// A fixed single row; no table is read.
			String sSQL = "SELECT '1;2;3' a from dual";
			System.out.println(sSQL);
			zoneCache.loadDataFromDB("Zone", sSQL, null, null, TYPE_QUERY_ID);
		} catch (InitializationException e) {
			e.printStackTrace();
			throw e;
		}
		
		return zoneCache;
	}
	
	public BestMatchCache loadZone() throws InitializationException
	{
		BestMatchCache zoneCache = new BestMatchCache();
		
		try {
			// The prefix loses every % and _ and has + replaced by 00, so '+12%' becomes the key
			// TEL;0012, with the call_prefix_id as value.
			String sSQL = "SELECT   'TEL;'||replace(replace(replace(a.prefix,'%',''),'_',''),'+','00') ||';'||a.call_prefix_id prefix";
			sSQL +=" FROM   rating.call_prefix a,  rating.service_mapping_detail b";
			sSQL +=" WHERE   (   a.call_prefix_id = b.a_call_prefix_id";
			sSQL +="         OR b.a_call_prefix_id IS NOT NULL";
			sSQL +="         OR b.a_call_prefix_id IS NULL)";
			sSQL +="        AND a.call_prefix_id = b.b_call_prefix_id  ";
			// Sorted by the stripped prefix length, longest first.
			sSQL +=" order by length(replace(replace(a.prefix,'%',''),'_','')) desc";
			
			zoneCache.loadDataFromDB("Zone", sSQL, null, null, TYPE_QUERY_ID);
		} catch (InitializationException e) {
			e.printStackTrace();
			throw e;
		}
		
		return zoneCache;
	}
	
	
	public BestMatchCache load_Tarrif_Plan() throws InitializationException
	{
		BestMatchCache tarrifPlan = new BestMatchCache();
		
		try {
			// The key is the a prefix id, '000', the b prefix id, '000' and the call type; with 5,
			// 7 and 2 it is TRF;500070002, followed by service code and tariff plan.
			String sSQL = " SELECT  'TRF;'||a.a_call_prefix_id||'000'||a.b_call_prefix_id||'000'||b.call_type_id||';'||b.service_code_id||';'|| b.tariff_plan_id tarriff_plan";
			sSQL += " FROM service_mapping_detail a, service_mapping_offer b ";
			sSQL += " WHERE a.service_mapping_offer_id = b.service_mapping_offer_id";
			// Newest from_date first; within one date, a null a_call_prefix_id is treated as -1
			// and so comes after real ids.
			sSQL += " order by from_date DESC, nvl(a.a_call_prefix_id,-1) DESC, b_call_prefix_id DESC";
			tarrifPlan.loadDataFromDB("TARIFF_PLAN", sSQL, null, null, TYPE_QUERY_ID);
		} catch (InitializationException e) {
			e.printStackTrace();
			throw e;
		}
		
		return tarrifPlan;
	}
	
	public BestMatchCache load_Regions() throws InitializationException
	{
		BestMatchCache regionCache = new BestMatchCache();
		
		try {
			// Tariff plan 3 with prefix 41 gives the key REG;300041, with the region id as value.
			String sSQL = "select 'REG;'||a.tariff_plan_id||'000'||a.call_prefix_id||';'||a.region_id region_key ";
			sSQL += " from  call_prefix_region a  ";
			regionCache.loadDataFromDB("REGIONS", sSQL, null, null, TYPE_QUERY_ID);
		} catch (InitializationException e) {
			e.printStackTrace();
			throw e;
		}
		
		return regionCache;
	}
	
	
	public BestMatchCache load_Property() throws InitializationException
	{
		BestMatchCache propertyCache = new BestMatchCache();
		
		try {
			// The property code is padded with five zeros before the ';', so code 7 gives
			// PRO;700000.
			String sSQL = "select 'PRO;'||property_code||'00000;'||ext_property_id  from ext_property";
			propertyCache.loadDataFromDB("PROPERTY", sSQL, null, null, TYPE_QUERY_ID);
		} catch (InitializationException e) {
			e.printStackTrace();
			throw e;
		}
		
		return propertyCache;
	}
	
	public BestMatchCache load_Profiles() throws InitializationException
	{
		BestMatchCache profileCache = new BestMatchCache();
		
		try {
			// The four ids are joined without separators and each null becomes 111111; plan 2 with
			// only ter_region_id 9 set gives PROF;21111119111111.
			String sSQL = " select 'PROF;'||tariff_plan_id||nvl(org_region_id,'111111')||nvl(ter_region_id,'111111')||nvl(ext_property_id,'111111')||';'|| class_group_id profile_key";
			sSQL += " from class_profile";
			profileCache.loadDataFromDB("PROFILES", sSQL, null, null, TYPE_QUERY_ID);
		} catch (InitializationException e) {
			e.printStackTrace();
			throw e;
		}
		
		return profileCache;
	}
	
	public BestMatchCache load_Class_Groups() throws InitializationException
	{
		BestMatchCache classGrpCache = new BestMatchCache();
		
		try {
			String sSQL = " SELECT 'CLR;'||class_group_id||';'||charging_diagram_id FROM class_group_charging_diagram ";
			classGrpCache.loadDataFromDB("CLASS_GROUP", sSQL, null, null, TYPE_QUERY_ID);
		} catch (InitializationException e) {
			e.printStackTrace();
			throw e;
		}
		
		return classGrpCache;
	}
	
	public BestMatchCache load_Charge_Diagram() throws InitializationException
	{
		BestMatchCache chargeDiagram = new BestMatchCache();
		
		try {
			String sSQL = " select 'CHD;'||a.charging_diagram_id||';'||a.calendar_id||';'||a.charging_method_id charge_code from charging_diagram_detail a, currency b ";
			// The join keeps only details whose currency_id exists in currency.
			sSQL += " where b.currency_id = a.currency_id";
			
			chargeDiagram.loadDataFromDB("CHARGE_DIAGRAM", sSQL, null, null, TYPE_QUERY_ID);
		} catch (InitializationException e) {
			e.printStackTrace();
			throw e;
		}
		
		return chargeDiagram;
	}	

	public BestMatchCache load_Charge_Method() throws InitializationException
	{
		BestMatchCache chargeMethod = new BestMatchCache();
		
		try {
			// Produces CHM;method;detail;block_unit;free_volume; the \t on the next line is only
			// whitespace in the SQL.
			String sSQL = " select 'CHM;'||charging_method_id||';'||cm_detail_id||';'|| block_unit||';'||free_volume code";
			sSQL += "\t from charging_method_detail";
			
			chargeMethod.loadDataFromDB("CHARGE_METHOD", sSQL, null, null, TYPE_QUERY_ID);
		} catch (InitializationException e) {
			e.printStackTrace();
			throw e;
		}
		
		return chargeMethod;
	}
	
	public MultipleValidityCache load_Time_Frame() throws InitializationException
	{
		MultipleValidityCache tfrCache = new MultipleValidityCache();
		
		try {
			String sSQL = "SELECT ";
			// The code is calendar_id, '0000' and a weekday digit from 2 for Monday to 8 for
			// Sunday, or 9 otherwise; calendar 4 on a Saturday gives 400007.
			sSQL += "     'TFR' cacheGroup, a.calendar_id || '0000'  || CASE day ";
			sSQL += "        WHEN 'MONDAY' THEN '2' ";
			sSQL += "        WHEN 'TUESDAY' THEN '3' ";
			sSQL += "        WHEN 'WEDNESDAY' THEN '4' ";
			sSQL += "       WHEN 'THURSDAY' THEN '5' ";
			sSQL += "        WHEN 'FRIDAY' THEN '6' ";
			sSQL += "        WHEN 'SATURDAY' THEN '7' ";
			sSQL += "       WHEN 'SUNDAY' THEN '8' ";
			sSQL += "        ELSE '9' ";
			sSQL += "    END code, TO_CHAR (from_date, 'dd/mm/yyyy')";
			// Validity runs from from_date plus from_time to to_date plus to_time, both as
			// dd/mm/yyyy text; a null to_date is replaced by the fixed last day written in the
			// query.
			sSQL += "|| ' '|| from_time from_start  , NVL (TO_CHAR (TO_DATE, 'dd/mm/yyyy'), '31/12/9999') || ' '|| to_time from_to  ";
			sSQL += ",a.time_frame_id  ";
			sSQL += "FROM   calendar_detail a, time_frame b ";
			sSQL += " WHERE   b.time_frame_id = a.time_frame_id ";
			
			tfrCache.loadDataFromDB("TIME_FRAME", sSQL, null, null, TYPE_QUERY_ID);
		} catch (InitializationException e) {
			e.printStackTrace();
			throw e;
		}
		
		return tfrCache;
	}
	
	public MultipleCache load_Charge_Price() throws InitializationException
	{
		MultipleCache chargePrice = new MultipleCache();
		
		try {
			System.out.println("7777-------->");
			// Loads the raw cost_voice columns rather than one joined string.
			String sSQL = " SELECT charging_id, description, charge, type, free, note FROM billing.cost_voice ";
			System.out.println("7777-------->"+sSQL);
			chargePrice.loadDataFromDB("CHARGE_PRICE", sSQL, null, null, TYPE_QUERY_ID);
		} catch (InitializationException e) {
			e.printStackTrace();
			throw e;
		}
		
		return chargePrice;
	}
	
	public BestMatchCache load_Providers() throws InitializationException
	{
		BestMatchCache providerCache = new BestMatchCache();
		System.out.println("--------------------888999-------------------");
		
		try {
			// Reads the same cost_voice table as load_Charge_Price, joined as
			// charging_id;charge;free under the PROV group.
			String sSQL = "  SELECT charging_id||';'||charge||';'||free FROM billing.cost_voice  ";
			System.out.println("--------------------sSQL: "+sSQL);
			providerCache.loadDataFromDB("PROV", sSQL, null, null, TYPE_QUERY_ID);
		} catch (InitializationException e) {
			e.printStackTrace();
			throw e;
		}
		
		return providerCache;
	}
	
	/**
	 * Wraps funcLoader in the block "begin ?:=<funcLoader>; end;" and passes it to
	 * DataAccess.getValue, with tmp_tbl_name as the only element of the parameter array; the
	 * function text is pasted in as is.
	 */
	public String toGprsCdr(String tmp_tbl_name, String funcLoader, String dbName) {
		try {
			return da.getValue("begin ?:=" + funcLoader + "; end;", new String[]{tmp_tbl_name});
		} catch(Exception e) {
			e.printStackTrace();
			// Returns the exception text in place of a value, so callers get a string in both
			// cases.
			return e.toString();
		}
	}
}
