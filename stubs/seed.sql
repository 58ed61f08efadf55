-- Rows a start of the back end needs to do every job against the community site stand-in (stubs/CommunitySite).
-- Tenant -1 is loaded on every host. The profile's site is the stand-in on this machine; its group id is found by name.
INSERT INTO telligentprofiles (id, tenantId, profilename, username, restusertoken, latestitemdate, groupid, groupname,
    siteurl, useBlog, useForum, useWiki, useStatus)
VALUES ('1', -1, 'Engineering community', 'alice', 'alice-rest-token', -1, '', 'Engineering',
    'http://localhost:8089/', 1, 1, 0, 1);

-- Users with a key (their Rest-User-Token) have their direct messages loaded; carol and diego have none.
INSERT INTO telligentusers (tenantid, userid, username, userkey, uniqueid) VALUES
    (-1, '2101', 'alice', 'alice-rest-token', 'u-2101'),
    (-1, '2102', 'bruno', 'bruno-rest-token', 'u-2102');
