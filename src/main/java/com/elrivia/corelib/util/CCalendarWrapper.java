/*
 * Reads and writes device calendar data through the calendar content provider. The constructor
 * queries every calendar right away and keeps in m_GoogleCalList those whose owner account matches
 * a gmail pattern. getEventList and addNewEvent then act only on a calendar id found in that list,
 * so an unknown id gives an empty list or no insert. Provider URIs are chosen by platform level,
 * with an older authority below FROYO. Times enter as yyyyMMddHHmm strings converted to epoch
 * milliseconds by convertDateTime, and leave as millisecond strings formatted by getDateTimeStr.
 */
package com.elrivia.corelib.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CCalendarWrapper
{
	/**
	 * Cast to Activity for the calendar query, the event query and the reminder insert, so the
	 * constructor must be given an Activity.
	 */
	private Context m_Context;
	/**
	 * Filled once by the constructor; each entry holds an owner account and the calendar _id as a
	 * string, which the other methods use as the lookup key.
	 */
	public ArrayList<CalendarItem> m_GoogleCalList;
	
	// 8이상 버전 URL
	public static final String URLAPILVL_OVER_8 = "content://com.android.calendar/calendars"; 
	// 8 미만 버전 URL
	public static final String URLAPILVL_BELOW_8 = "content://calendar/calendars"; 
	// 날짜 포멧
	private static final String DATE_TIME_FORMAT = "yyyy MMM dd, HH:mm:ss";
	// 날짜 포멧 (신규추가)
	private static final String DATE_TIME_FORMAT_ADD = "yyyyMMddHHmm";
	
	/*
	* 구글 캘린더 아이템 클래스
	* 
	* 테스트겸 사용해 구글 캘린더 등록 정보를 얻어옵니다. 
	* 계정ID 와 해당 구글 캘린더 ID 
	* 
	*/
	public class CalendarItem
	{
		public String m_strAccount;
		public String m_strCalID;

		public CalendarItem( String strAccount, String strID )
		{
			m_strAccount = strAccount;
			m_strCalID = strID;
		}
	}

	/*
	* 
	* 각 캘린더에 들어가있는 이벤트 아이템 클래스
	* 
	* 테스트로 사용하고 있습니다. 현재 등록 정보중 가장 최신 날짜로 1~3개를 가져옵니다. 
	* 
	* 제목과 시작시간/종료시간이 등록되어 있습니다. 
	* 
	*/  
	public class EventItem
	{
		public String m_strTitle;
		public String m_strStartTime;
		public String m_strEndTime;
		public EventItem(String strTitle, String strSTTime, String strEDTime)
		{
			m_strTitle = strTitle;
			m_strStartTime = strSTTime;
			m_strEndTime = strEDTime;
		}
	}
	
	public CCalendarWrapper(Context context)
	{
		m_Context = context;
		m_GoogleCalList = new ArrayList<CalendarItem>();

		// The calendar list is loaded only here, so calendars added later are not seen by this
		// instance.
		initCalList();
	}
	
	/*
	* 
	* 이 클래스를 호출하면 자동으로 실행되는 초기화 메소드
	* 
	* 기기에서 구글 계정으로 된 모든 캘린더 등록 아이템을 가져옵니다. 
	* 
	*/  
	private void initCalList()
	{
		String[] l_projection =	new String[]{"_id", "ownerAccount"};
		Uri l_calendars = null;
		// FROYO is API level 8; from that level the com.android.calendar authority is used, and
		// below it the older calendar authority.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
			l_calendars = Uri.parse(URLAPILVL_OVER_8);
		else
			l_calendars = Uri.parse(URLAPILVL_BELOW_8);
	
		ContentResolver contentResolver = ((Activity)m_Context).getContentResolver();

		// No selection is given, so every calendar on the device is read, with only the _id and
		// ownerAccount columns.
		Cursor l_managedCursor = contentResolver.query(l_calendars, l_projection, null, null, null);
	
		if (l_managedCursor.moveToFirst())
		{
			String strCalName;
	      String strCalID;
	      // Column indexes are looked up by projection name: element 1 is the account and element
	      // 0 is the id.
	      int l_nameCol = l_managedCursor.getColumnIndex(l_projection[1]);
	      int l_idCol = l_managedCursor.getColumnIndex(l_projection[0]);
	      do
	      {
	          strCalName = l_managedCursor.getString(l_nameCol);
	          strCalID = l_managedCursor.getString(l_idCol);
	          TRACE.d("CCalendarWrapper", String.format("All CalanderInfo=[%s][%s]", strCalName, strCalID));
	          // Every calendar is logged, but only those with a non-null owner account matching
	          // the pattern are kept.
	          if( strCalName != null && strCalName.matches(".*@gmail.com.*"))
	          {
	          	m_GoogleCalList.add(new CalendarItem(strCalName, strCalID));
	          }
	      } while (l_managedCursor.moveToNext());
		}
	}
	
	/*
	* 
	* 구글 계정으로 된 캘린더에 대해 최신 이벤트 정보를 3개 가져옵니다.
	* 
	* 파라미터로 캘린더ID를 넣어주면 가장 최신 3개 이벤트아이템에 대해 리스트로 반환합니다. 
	*
	*/  
	public ArrayList<EventItem> getEventList( String strCalID)
	{
		ArrayList<EventItem> retList = new ArrayList<EventItem>();
		
		Uri l_eventUri;
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
			l_eventUri= Uri.parse("content://com.android.calendar/events");
		else
			l_eventUri = Uri.parse("content://calendar/events");

		// dtstart and dtend hold epoch milliseconds, which are read as strings and passed to
		// getDateTimeStr.
		String[] l_projection =	new String[] {"title","dtstart","dtend"};
		
		for(int i=0 ; i<m_GoogleCalList.size(); i++)
		{
			if( m_GoogleCalList.get(i).m_strCalID.equals(strCalID) )
			{
				// Selects the matched calendar's events, newest start first with the end time as
				// tie-breaker; the calendar id is concatenated into the selection string.
				Cursor l_managedCursor = ((Activity)m_Context).managedQuery(l_eventUri, l_projection, "calendar_id="+m_GoogleCalList.get(i).m_strCalID,
				                                                       null, "dtstart DESC, dtend DESC");
				if (l_managedCursor.moveToFirst())
				{
					String strTitle;
					String strBegin;
					String strEnd;
					int l_colTitle = l_managedCursor.getColumnIndex(l_projection[0]);
					int l_colBegin = l_managedCursor.getColumnIndex(l_projection[1]);
					int l_colEnd = l_managedCursor.getColumnIndex(l_projection[2]);
	
					// The loop stops once three events have been added, so a calendar with five
					// events yields its three latest starts, and one with a single event yields
					// one.
					int nCnt=0;
					do
					{
						strTitle = l_managedCursor.getString(l_colTitle);
						strBegin = getDateTimeStr(l_managedCursor.getString(l_colBegin));
						// A null dtend becomes an empty string through getDateTimeStr.
						strEnd = getDateTimeStr(l_managedCursor.getString(l_colEnd));
						
						retList.add(new EventItem(strTitle, strBegin, strEnd));
						nCnt++;
						// 최대 3개만 가져옴
					} while (l_managedCursor.moveToNext() && nCnt<3);
				}
			}
		}
		
		return retList;
	}
	
	/*
	* 
	* 캘린더 이벤트 객체를 하나 추가합니다. 
	* 
	* 파라미터 모두 필수값이며, 캘린더ID를 제외하고는 
	* 간단한 정보 텍스트이거나, boolean 값을 표현하기 위한 1/0표현입니다. 
	* 
	* @param : strCalID(캘린더 ID), strTitle(등록할 이벤트 아이템 제목), strStartTime(yyyyMMddHHmm), strEndTime, strDesc(일정 설명 내용)
	*        nHasAlarm (알람 여부 1/0), nAllDay(일정이 하루코스 인지 1/0), strEventLocation(일정 장소) 
	* 
	* @return : 처리 결과 (항상 true)
	*
	*/  
	public boolean addNewEvent(String strCalID, String strTitle, String strStartTime/*yyyyMMddHHmm*/, 
			String strEndTime, String strDesc, int nHasAlarm, int nAllDay, String strEventLocation, 
			boolean bUseReminder, int nReminderMin)
	{
		// Never changed, so the method returns true even when the id is unknown or the insert
		// returns null.
		boolean bRet = true;
		
		for(int i=0 ; i<m_GoogleCalList.size(); i++)
		{
			if( m_GoogleCalList.get(i).m_strCalID.equals(strCalID) )
			{
				ContentValues event = new ContentValues();
				
				// The stored id string is parsed back to an integer for the calendar_id column.
				event.put("calendar_id", Integer.parseInt(m_GoogleCalList.get(i).m_strCalID));
				// Up to HONEYCOMB_MR2 (API 13), the account string is also written to
				// _sync_account_type.
				if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2) 
					event.put("_sync_account_type", m_GoogleCalList.get(i).m_strAccount);
				event.put("title", strTitle);
				
				// An unparsable time string becomes 0 milliseconds, the epoch, because
				// convertDateTime returns 0 on failure.
				event.put("dtstart", convertDateTime(strStartTime));
				event.put("dtend", convertDateTime(strEndTime));
				event.put("description", strDesc);
				
				event.put("hasAlarm", nHasAlarm);
				event.put("allDay", nAllDay);
				// eventStatus and hasAttendeeData are fixed at 1; the event time zone is the
				// device default, the same zone convertDateTime parses in.
				event.put("eventStatus", 1);
				event.put("hasAttendeeData", 1);
				event.put("eventTimezone", TimeZone.getDefault().getID());
				event.put("eventLocation", strEventLocation);
				
				TRACE.d("CalWrapper", String.format("DTST=[%s,%d], DTED=[%s,%d]", 
						strStartTime, convertDateTime(strStartTime), strEndTime, convertDateTime(strEndTime) ) );
				
				Uri eventsUri;
				Uri reminderUri;
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				{
					eventsUri = Uri.parse("content://com.android.calendar/events");
					reminderUri = Uri.parse("content://com.android.calendar/reminders");
				}
				else
				{
					eventsUri = Uri.parse("content://calendar/events");
					reminderUri = Uri.parse("content://calendar/reminders");
				}
	
				Uri urlEvent = m_Context.getContentResolver().insert(eventsUri, event);
				// A reminder is added only when the event insert returned a URI and bUseReminder
				// is set; the new event id is the last path segment of that URI.
				if(urlEvent != null && bUseReminder)
				{
					long eventID = Long.parseLong(urlEvent.getLastPathSegment());
		
					ContentValues reminderValues = new ContentValues();
		
					reminderValues.put("event_id", eventID);
					reminderValues.put("minutes", nReminderMin);
					reminderValues.put("method", 1);
		
					((Activity)m_Context).getApplicationContext().getContentResolver().insert(reminderUri, reminderValues);
				}
			}
		}
		return bRet;
	}

	/*
	* 
	* yyyyMMddHHmm 형식의 일시 문자열을 밀리초 값으로 변환합니다.
	* 
	* 
	*/  
	public long convertDateTime(String strDateTime) 
	{
		long nRet = 0;
		// Parses twelve digits as year, month, day, hour and minute in the default time zone; the
		// Korean locale only affects parsing rules, since the pattern has no names.
		DateFormat formate = new SimpleDateFormat(DATE_TIME_FORMAT_ADD, Locale.KOREA); 
		try 
		{
			Date conDate = formate.parse(strDateTime); 
			nRet = conDate.getTime();
		} 
		catch (ParseException e)
		{
			// On a parse failure the stack trace is printed and 0 is returned.
			e.printStackTrace();
		}
		return nRet;
	}

	/*
	* 
	* 매개 변수로 분 단위 시간을 주면 delay시간이 적용된 현재시간 Str을 toss로 전달합니다.
	* 
	* @param : 입력한 Delay 시간
	* 
	* @return : Delay시간이 적용된 toss형식 시간
	* 
	*/  
	public static String getDateTimeStr(int p_delay_min)
	{
		Calendar cal = Calendar.getInstance();
		// Uses DATE_TIME_FORMAT with the default locale, so month abbreviations follow the device
		// language.
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_FORMAT);
		
		// Zero returns the current time formatted. Otherwise the minutes are added through
		// Date.setMinutes, which rolls over into hours and days, so 90 adds one hour and thirty
		// minutes and a negative value moves back in time.
		if(p_delay_min == 0)
		{
			return sdf.format(cal.getTime());
		}
		else
		{
			Date l_time = cal.getTime();
			l_time.setMinutes(l_time.getMinutes() + p_delay_min);
			
			return sdf.format(l_time);
		}
	}

	/*
	* 
	* 밀리초 값 문자열을 날짜 문자열로 변환합니다.
	* 
	* 반복 일정처럼 값이 없으면(종료시간 대신 기간이 있는 경우) 빈 문자열을 반환합니다.
	*/
	public static String getDateTimeStr(String p_time_in_millis)
	{
		// Null yields an empty string; a non-numeric string makes Long.parseLong throw
		// NumberFormatException to the caller.
		if (p_time_in_millis == null)
			return "";
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_FORMAT);
		
		Date l_time = new Date(Long.parseLong(p_time_in_millis));
		
		return sdf.format(l_time);
	}
}
