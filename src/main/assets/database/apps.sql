-- Schema of the bundled database apps.sqlite, which DBManager copies on first run.
-- Rebuild: cd src/main/assets/database && rm -f apps.sqlite && sqlite3 apps.sqlite < apps.sql
-- Ids are never 0 (0 means "all categories" in the code). The inserts leave out the columns
-- with defaults: CategoryState, GoalRepeat, GoalComplete and GoalState.

PRAGMA user_version = 1;

CREATE TABLE CategoryData (
    CategoryID    INTEGER PRIMARY KEY AUTOINCREMENT,
    CategoryName  TEXT,
    CategoryOrder INTEGER,
    CategoryDate  TEXT,                        -- yyyy-MM-dd HH:mm:ss
    CategoryState INTEGER NOT NULL DEFAULT 1   -- 1 active, 9 deleted
);

CREATE TABLE GoalData (
    GoalID       INTEGER PRIMARY KEY AUTOINCREMENT,
    CategoryID   INTEGER,
    Title        TEXT,
    GoalColor    INTEGER,                      -- 0..23
    GoalType     INTEGER,                      -- 0 num, 1 count, 2 calendar, 3 time, 4 check
    GoalRepeat   INTEGER NOT NULL DEFAULT 1,   -- current round
    GoalComplete INTEGER NOT NULL DEFAULT 0,   -- rounds finished
    Indecr       INTEGER,                      -- 1 increase, 0 decrease
    StartNum     REAL,
    GoalNum      REAL,
    Weekday      TEXT,
    GoalUnit     TEXT,
    StartDate    TEXT,                         -- yyyy-MM-dd
    EndDate      TEXT,                         -- yyyy-MM-dd or ''
    AlarmFlag    INTEGER,
    AlarmTime    TEXT,
    GoalState    INTEGER NOT NULL DEFAULT 1,   -- 1 active, 9 deleted
    GoalOrder    INTEGER,
    CreateDate   TEXT,                         -- yyyy-MM-dd HH:mm:ss
    DeleteDate   TEXT,
    CompleteDate TEXT
);

CREATE TABLE CompleteData (
    CompleteID   INTEGER PRIMARY KEY AUTOINCREMENT,
    GoalID       INTEGER,
    GoalRepeat   INTEGER,
    Progress     REAL,
    Memo         TEXT,
    CompleteDate TEXT                          -- yyyy-MM-dd HH:mm:ss
);
