/*
 * Stores saved chat sessions in SQLite. Each session is one chatTitle row (date, start and stop
 * time, connect duration, agent name and phone), and its messages are chatContent rows whose
 * group_id holds that title's _id. A writable handle is opened in the constructor and used by
 * every method. A session is written with insertChatTitle at its start, then updateChatTitle and
 * insertChatContents at its end. The getLast* methods read the row with the highest _id, and
 * removing a session takes both deleteChatTitle and deleteChatContents, since the schema has no
 * cascade between the tables.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class ChatDatabase extends SQLiteOpenHelper {

    private SQLiteDatabase db = null;

    public ChatDatabase(Context context) {
        // Schema version 2; a database created at version 1 is brought forward by onUpgrade.
        super(context, "chatList.db", null, 2);
        db = getWritableDatabase();
    }

    @Override
    public synchronized void close() {
        if (db != null) {
            db.close();
        }
        super.close();
    }

    /**
     * Closes the handle when the object is collected, if close was not called first.
     */
    @Override
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        if (sqLiteDatabase != null) {
            sqLiteDatabase
                    .execSQL("CREATE TABLE chatTitle (_id integer primary key autoincrement, date text not null, start_time text not null, stop_time text not null, connect_time text not null, agent_name text not null, agent_tel text not null)");

            sqLiteDatabase
                    .execSQL("CREATE TABLE chatContent (_id integer primary key autoincrement, content text not null, time text not null, flag integer not null, group_id integer not null)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Version 1 lacked the agent columns; ADD COLUMN with NOT NULL needs a default, and the
        // empty string fills the existing rows.
        if (sqLiteDatabase != null && oldVersion <= 1) {
            sqLiteDatabase.execSQL("ALTER TABLE chatTitle ADD COLUMN agent_name TEXT NOT NULL DEFAULT ''");
            sqLiteDatabase.execSQL("ALTER TABLE chatTitle ADD COLUMN agent_tel TEXT NOT NULL DEFAULT ''");
        }
    }

    /**
     * Drops both tables and recreates them empty through onCreate, so all saved sessions and
     * messages are lost.
     */
    public void resetTables() {
        db.execSQL("DROP TABLE IF EXISTS chatTitle");
        db.execSQL("DROP TABLE IF EXISTS chatContent");
        onCreate(db);
    }

    // 채팅 시작시 채팅 방의 기본 정보를 입력하는 용도
    public boolean insertChatTitle(String date, String startTime, String stopTime, String connectTime, String agent_name, String agent_tel) {
        // Returns true when the insert produced a row id, since SQLiteDatabase.insert returns -1
        // on failure.
        ContentValues values = new ContentValues();
        boolean didSucceed = false;

        values.put("date", date);
        values.put("start_time", startTime);
        values.put("stop_time", stopTime);
        values.put("connect_time", connectTime);
        values.put("agent_name", agent_name);
        values.put("agent_tel", agent_tel);

        long insertId = db.insert("chatTitle", null, values);
        didSucceed = (insertId != -1);

        return didSucceed;
    }

    // 채팅 리스트 로딩시 All
    public ArrayList<ChatListItem> getAllChatTitles() {
        // Returns sessions oldest first, by ascending _id; an empty table gives an empty list
        // because moveToFirst returns false.
        ArrayList<ChatListItem> allChatTitles = new ArrayList<ChatListItem>();
        Cursor cursor = db.query("chatTitle",
                new String[]{"_id", "date", "start_time", "stop_time", "connect_time", "agent_name", "agent_tel"}, null, null, null, null, "_id ASC");

        if (cursor.moveToFirst()) {
            // Column indexes are resolved once, before the loop, and reused for every row.
            int idColumnIndex = cursor.getColumnIndex("_id");
            int dateColumnIndex = cursor.getColumnIndex("date");
            int startTimeColumnIndex = cursor.getColumnIndex("start_time");
            int stopTimeColumnIndex = cursor.getColumnIndex("stop_time");
            int connectTimeColumnIndex = cursor.getColumnIndex("connect_time");
            int agentNameColumnIndex = cursor.getColumnIndex("agent_name");
            int agentTelColumnIndex = cursor.getColumnIndex("agent_tel");

            do {
                int id = cursor.getInt(idColumnIndex);
                String date = cursor.getString(dateColumnIndex);
                String startTime = cursor.getString(startTimeColumnIndex);
                String stopTime = cursor.getString(stopTimeColumnIndex);
                String connectTiem = cursor.getString(connectTimeColumnIndex);
                String agent_name = cursor.getString(agentNameColumnIndex);
                String agent_tel = cursor.getString(agentTelColumnIndex);

                ChatListItem chatTitle = new ChatListItem(id, date, startTime, stopTime, connectTiem, agent_name, agent_tel);

                allChatTitles.add(chatTitle);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return allChatTitles;
    }

    public int getLastChatId() {
        Cursor cursor = db.query("chatTitle",
                new String[]{"_id", "date", "start_time", "stop_time", "connect_time", "agent_name", "agent_tel"}, null, null, null, null, "_id ASC");

        // Ascending order plus moveToLast selects the highest _id, the most recently inserted
        // title; the table must hold at least one row.
        cursor.moveToLast();
        int idColumnIndex = cursor.getColumnIndex("_id");
        int lastChatId = cursor.getInt(idColumnIndex);

        cursor.close();

        return lastChatId;
    }

    public String getLastChatDate() {
        Cursor cursor = db.query("chatTitle",
                new String[]{"_id", "date", "start_time", "stop_time", "connect_time", "agent_name", "agent_tel"}, null, null, null, null, "_id ASC");

        // Same most-recent-row lookup as getLastChatId, returning its date column.
        cursor.moveToLast();
        int dateColumnIndex = cursor.getColumnIndex("date");
        String date = cursor.getString(dateColumnIndex);

        cursor.close();

        return date;
    }

    public String getLastStartTime() {
        Cursor cursor = db.query("chatTitle",
                new String[]{"_id", "date", "start_time", "stop_time", "connect_time", "agent_name", "agent_tel"}, null, null, null, null, "_id ASC");

        // Reads start_time from the most recent title row.
        cursor.moveToLast();
        int startTimeColumnIndex = cursor.getColumnIndex("start_time");
        String lastStartTime = cursor.getString(startTimeColumnIndex);

        cursor.close();

        return lastStartTime;
    }

    public String getLastAgentName() {
        Cursor cursor = db.query("chatTitle",
                new String[]{"_id", "date", "start_time", "stop_time", "connect_time", "agent_name", "agent_tel"}, null, null, null, null, "_id ASC");

        // Reads agent_name from the most recent title row.
        cursor.moveToLast();
        int agentNameColumnIndex = cursor.getColumnIndex("agent_name");
        String agentName = cursor.getString(agentNameColumnIndex);

        cursor.close();

        return agentName;
    }


    public String getLastAgentTel() {
        Cursor cursor = db.query("chatTitle",
                new String[]{"_id", "date", "start_time", "stop_time", "connect_time", "agent_name", "agent_tel"}, null, null, null, null, "_id ASC");

        // Reads agent_tel from the most recent title row.
        cursor.moveToLast();
        int agentTelColumnIndex = cursor.getColumnIndex("agent_tel");
        String agentTel = cursor.getString(agentTelColumnIndex);

        cursor.close();

        return agentTel;
    }

    // 채팅 종료시 stop_time과 connect_time 갱신 용도
    public boolean updateChatTitle(ChatListItem chatTitle) {
        // Overwrites all six columns of the row whose _id matches the item; returns false when no
        // row has that id.
        ContentValues values = new ContentValues();
        boolean didSucceed = false;

        values.put("date", chatTitle.getDate());
        values.put("start_time", chatTitle.getStartTime());
        values.put("stop_time", chatTitle.getStopTime());
        values.put("connect_time", chatTitle.getConnectTime());
        values.put("agent_name",chatTitle.getAgentName());
        values.put("agent_tel",chatTitle.getAgentTel());

        String[] args = {Integer.toString(chatTitle.getId())};

        int rowUpdated = db.update("chatTitle", values, "_id=?", args);
        didSucceed = (rowUpdated > 0);

        return didSucceed;
    }

    public boolean deleteChatTitle(int chatTitleId) {
        String[] args = {Integer.toString(chatTitleId)};
        boolean didSucceed = false;

        // Deletes only the title row; its messages stay until deleteChatContents is called with
        // the same id.
        int rowUpdated = db.delete("chatTitle", "_id=?", args);

        didSucceed = (rowUpdated > 0);

        return didSucceed;
    }

    /**
     * Deletes the oldest session, meaning the lowest _id, along with its messages, and returns
     * that id; with titles 3, 7 and 9 it removes 3 and returns 3.
     */
    public int removeFirstChat() {
        Cursor cursor = db.query("chatTitle",
                new String[]{"_id", "date", "start_time", "stop_time", "connect_time", "agent_name", "agent_tel"}, null, null, null, null, "_id ASC");

        cursor.moveToFirst();
        int idColumnIndex = cursor.getColumnIndex("_id");
        int chatId = cursor.getInt(idColumnIndex);

        cursor.close();

        deleteChatTitle(chatId);
        deleteChatContents(chatId);

        return chatId;
    }

    /**
     * Counts title rows by running the full query and reading the cursor size.
     */
    public int getChatTitleCount() {
        Cursor cursor = db.query("chatTitle",
                new String[]{"_id", "date", "start_time", "stop_time", "connect_time", "agent_name", "agent_tel"}, null, null, null, null, "_id ASC");
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    // 채팅 종료시 채팅 내용을 저장하는 용도
    public boolean insertChatContents(ArrayList<ChatContent> chatContents) {
        // Each message gets group_id from getLastChatId, so the session's title row must already
        // be the newest one; insert results are not checked, and the method always returns true.
        for (int i = 0; i < chatContents.size(); i++) {
            ContentValues values = new ContentValues();

            values.put("content", chatContents.get(i).getContent());
            values.put("time", chatContents.get(i).getTime());
            values.put("flag", chatContents.get(i).getFlag());
            values.put("group_id", getLastChatId());

            db.insert("chatContent", null, values);
        }

        return true;
    }

    // 저장된 채팅 리스트에서 하나의 리스트 아이템 로딩시
    public ArrayList<ChatContent> getChatContents(int chatTitleId) {
        // Returns the messages of one session in the order they were inserted, by ascending _id;
        // the list is empty when the group has none.
        ArrayList<ChatContent> chatContents = new ArrayList<ChatContent>();

        String[] args = {Integer.toString(chatTitleId)};
        Cursor cursor = db.query("chatContent",
                new String[]{"_id", "content", "time", "flag", "group_id"}, "group_id=?", args, null, null, "_id ASC");

        if (cursor.moveToFirst()) {
            int idColumnIndex = cursor.getColumnIndex("_id");
            int contentColumnIndex = cursor.getColumnIndex("content");
            int timeColumnIndex = cursor.getColumnIndex("time");
            int flagColumnIndex = cursor.getColumnIndex("flag");
            int groupIdColumnIndex = cursor.getColumnIndex("group_id");

            do {
                int id = cursor.getInt(idColumnIndex);
                String content = cursor.getString(contentColumnIndex);
                String time = cursor.getString(timeColumnIndex);
                int flag = cursor.getInt(flagColumnIndex);
                int groupId = cursor.getInt(groupIdColumnIndex);

                ChatContent chatContent = new ChatContent(id, content, time, flag, groupId);

                chatContents.add(chatContent);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return chatContents;
    }

    // 저장된 채팅 리스트의 한 아이템 삭제시
    public boolean deleteChatContents(int groupId) {
        // True only when at least one message row was deleted, so a session with no saved messages
        // gives false.
        boolean didSucceed;
        String[] args = {Integer.toString(groupId)};

        didSucceed = db.delete("chatContent", "group_id=?", args) > 0;

        return didSucceed;
    }

}
