-- Stand-in for how the service keeps the privacy list "blocked-contacts" (XEP-0016, served by
-- mod_privacy_lists), which the app asks for at login and replaces when the user blocks or
-- unblocks someone: every account has the list (an account without one gets it, empty, when a
-- resource binds), and the push that follows a change carries the list's items, which the app
-- reads as the new list.

module:depends("privacy_lists");

local add_filter = require "util.filters".add_filter;
local user_sessions = prosody.hosts[module.host].sessions;

local function lists_of(session)
	local user = session.username and user_sessions[session.username];
	return user and user.privacy_lists;
end

-- fills a privacy list push, which names the changed list only, with that list's items
local function fill_push(stanza, session)
	local query = stanza.name == "iq" and stanza.attr.type == "set" and stanza:get_child("query", "jabber:iq:privacy");
	local list = query and query:get_child("list");
	local privacy_lists = list and lists_of(session);
	local stored = privacy_lists and privacy_lists.lists[list.attr.name];
	if stored and #list.tags == 0 then
		for _, item in ipairs(stored.items) do
			list:tag("item", { type = item.type, value = item.value, action = item.action, order = ("%d"):format(item.order) }):up();
		end
	end
	return stanza;
end

-- after mod_privacy_lists has loaded the user's lists
module:hook("resource-bind", function (event)
	local privacy_lists = lists_of(event.session);
	if privacy_lists and not privacy_lists.lists["blocked-contacts"] then
		privacy_lists.lists["blocked-contacts"] = { name = "blocked-contacts", items = {} };
	end
	add_filter(event.session, "stanzas/out", fill_push);
end, -1);
