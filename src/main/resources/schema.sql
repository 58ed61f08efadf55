-- Tables of the Bellelio back end (MariaDB / MySQL)

CREATE TABLE IF NOT EXISTS sociallisteners (
    tenantid BIGINT NOT NULL,
    ipaddress VARCHAR(64) NOT NULL,
    bellelio TINYINT NOT NULL DEFAULT 0,
    PRIMARY KEY (tenantid, ipaddress)
);

CREATE TABLE IF NOT EXISTS telligentprofiles (
    id VARCHAR(64) NOT NULL PRIMARY KEY,
    tenantId BIGINT NOT NULL,
    profilename VARCHAR(255),
    username VARCHAR(255),
    apiKey VARCHAR(255),
    restusertoken VARCHAR(255),
    latestitemdate BIGINT NOT NULL DEFAULT -1,
    groupid VARCHAR(64) NOT NULL DEFAULT '',
    groupname VARCHAR(255) NOT NULL DEFAULT '',
    siteurl VARCHAR(255),
    useBlog TINYINT NOT NULL DEFAULT 0,
    useForum TINYINT NOT NULL DEFAULT 0,
    useWiki TINYINT NOT NULL DEFAULT 0,
    useStatus TINYINT NOT NULL DEFAULT 0,
    auxGroupId VARCHAR(64) NOT NULL DEFAULT '',
    blogid VARCHAR(64),
    forumid VARCHAR(64),
    wikiid VARCHAR(64),
    lastActivityTime BIGINT NOT NULL DEFAULT 0,
    historics_beforeDate BIGINT,
    historics_afterDate BIGINT,
    avatarurl VARCHAR(512) NOT NULL DEFAULT ''
);

CREATE TABLE IF NOT EXISTS telligentcontainers (
    profileid VARCHAR(64) NOT NULL,
    groupid VARCHAR(64),
    containerid VARCHAR(64),
    containertype VARCHAR(32),
    containername VARCHAR(255),
    enabled TINYINT NOT NULL DEFAULT 0,
    tenantid BIGINT,
    uniqueid VARCHAR(64) NOT NULL,
    PRIMARY KEY (profileid, uniqueid)
);

CREATE TABLE IF NOT EXISTS telligentusers (
    tenantid BIGINT NOT NULL,
    userid VARCHAR(64) NOT NULL,
    username VARCHAR(255),
    userkey VARCHAR(255),
    uniqueid VARCHAR(64),
    PRIMARY KEY (tenantid, userid)
);

CREATE TABLE IF NOT EXISTS topics (
    topicId VARCHAR(64) NOT NULL PRIMARY KEY,
    tenantId BIGINT,
    topicName VARCHAR(1024),
    creationTime BIGINT,
    deletiontime BIGINT,
    modificationTime BIGINT
);

CREATE TABLE IF NOT EXISTS socialitems (
    id VARCHAR(64) NOT NULL PRIMARY KEY,
    tenantId BIGINT,
    profileId VARCHAR(64),
    socialItemId VARCHAR(255),
    url TEXT,
    title TEXT,
    publicationId VARCHAR(255),
    authorAccount VARCHAR(255),
    datePublished BIGINT,
    mediatype INT,
    author VARCHAR(255),
    influenceScore DOUBLE,
    relevancy DOUBLE,
    startTime BIGINT,
    workedById VARCHAR(64),
    dispositionId VARCHAR(64),
    wasResponded INT,
    resDate VARCHAR(32),
    gotAuthor INT,
    NLUTask INT,
    NLUTime BIGINT,
    rulesTask INT,
    rulesTime BIGINT,
    NBATask INT,
    NBATime BIGINT,
    assignedTime BIGINT,
    source VARCHAR(64),
    authorId VARCHAR(64),
    sentiment VARCHAR(32),
    dispositionTime BIGINT,
    personId VARCHAR(64),
    topicThreadId VARCHAR(64),
    lang VARCHAR(16),
    pictureURL TEXT,
    linkURL TEXT,
    linkCaption TEXT,
    iconURL TEXT,
    likeCount INT,
    description TEXT,
    place VARCHAR(255),
    videoURL TEXT,
    parentId VARCHAR(255),
    retweet INT,
    favorite INT,
    contentid VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS socialitemsdata (
    id VARCHAR(64) NOT NULL PRIMARY KEY,
    tenantId BIGINT,
    socialitemid VARCHAR(255),
    profileid VARCHAR(64),
    creationtime BIGINT,
    fulldata MEDIUMTEXT,
    replydata TEXT,
    bellelioKnowledged CHAR(1),
    bellelioContainerId VARCHAR(1024)
);

CREATE TABLE IF NOT EXISTS directmessages (
    id VARCHAR(64) NOT NULL PRIMARY KEY,
    conversationId VARCHAR(64),
    fromAddress VARCHAR(255),
    userId VARCHAR(255),
    createdDate BIGINT,
    subject TEXT,
    body TEXT,
    tenantId BIGINT,
    profileId VARCHAR(64),
    isNew TINYINT,
    isAnswered TINYINT
);

CREATE TABLE IF NOT EXISTS author (
    id VARCHAR(64) NOT NULL PRIMARY KEY,
    tenantId BIGINT NOT NULL,
    name VARCHAR(255),
    firstName VARCHAR(255),
    middleName VARCHAR(255),
    lastName VARCHAR(255),
    email VARCHAR(255),
    influenceScore DOUBLE DEFAULT 0,
    enterpriseScore INT DEFAULT 0,
    spamScore INT DEFAULT 0,
    gender VARCHAR(16),
    birthday BIGINT DEFAULT 0,
    timezone VARCHAR(64),
    locale VARCHAR(32),
    locationName VARCHAR(255),
    bio TEXT,
    deletionTime BIGINT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS authoraccounts (
    id VARCHAR(64) NOT NULL,
    tenantId BIGINT NOT NULL,
    type VARCHAR(64) NOT NULL,
    user VARCHAR(512),
    fullname VARCHAR(255),
    imageURL TEXT,
    updateTime BIGINT,
    personId VARCHAR(64),
    profileURL TEXT,
    relation INT NOT NULL DEFAULT -1,
    PRIMARY KEY (id, type)
);
