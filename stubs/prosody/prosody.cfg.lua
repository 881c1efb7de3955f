-- Local XMPP server for runs and tests: Debian's prosody (with prosody-modules), started by
-- stubs/hosts.sh as `prosody -F --config stubs/prosody/prosody.cfg.lua`. Accounts are made by the
-- web-service stand-in's Reg (prosodyctl register); the app never registers in-band.
-- Environment: RUN_DIR (default /tmp/mangga-hosts) holds the data, pid and log of this run;
-- XMPP_DOMAIN (default localhost) is the main virtual host, served on 127.0.0.1:5222.

local run_dir = os.getenv("RUN_DIR") or "/tmp/mangga-hosts"

run_as_root = true
data_path = run_dir .. "/prosody"
pidfile = run_dir .. "/prosody.pid"
certificates = run_dir .. "/certs"
log = { info = run_dir .. "/prosody.log" }

-- stubs/prosody itself holds mod_stream_compression (zlib stream compression, needs lua-zlib),
-- mod_smacks_offer (offers stream management before login, where the app looks for it) and
-- mod_blocked_contacts (each account's privacy list "blocked-contacts", as the service keeps it)
plugin_paths = { "/usr/lib/prosody/modules", (os.getenv("PROSODY_CONFIG") or ""):match("^(.*)/") or "." }
modules_enabled = {
	"roster"; "saslauth"; "disco"; "vcard_legacy"; "lastactivity"; "offline"; "ping";
	"privacy_lists"; "blocked_contacts"; "posix"; "tls"; "legacyauth"; "stream_compression"; "admin_shell";
	"smacks"; "smacks_offer";
}
modules_disabled = { "s2s" }
-- a stream that drops is kept for resumption (XEP-0198) a minute, not ten: the app signs out when
-- another session of its account shows, so a dead install's session would keep a new one reconnecting
smacks_hibernation_time = 60
-- a legacy (jabber:iq:auth) login keeps the size limit of a stream not yet logged in, 10 000 bytes,
-- which a message with an inline picture passes: it gets the logged-in limit, 256 KiB
c2s_unauthed_stanza_size_limit = 256 * 1024

authentication = "internal_hashed"
-- STARTTLS with the self-signed certificate stubs/hosts.sh makes in the run folder; clients connect
-- on loopback only, where encryption is not required and PLAIN is allowed beside SCRAM-SHA-1.
-- The app's partner account logs in with legacy jabber:iq:auth, then asks for zlib compression.
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
c2s_interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }

VirtualHost(os.getenv("XMPP_DOMAIN") or "localhost")
-- Facebook's chat host, which the app's Facebook account (type 2) signs in to; stubs/jvm-hosts
-- points the name at this machine, and hosts.sh makes its certificate
VirtualHost "chat.facebook.com"
