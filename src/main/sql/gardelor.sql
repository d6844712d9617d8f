PRAGMA user_version = 27;
