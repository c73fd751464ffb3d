-- Stand-in for the app's XMPP server (domain im.example): Prosody's config for a local server on 127.0.0.1:5222.
-- Its data and pid file go under $PROSODY_DATA (stubs/start-servers.sh sets it). Start: prosody -F --config <this file>
local data = os.getenv("PROSODY_DATA") or "/tmp/prosody-im.example"
data_path = data
pidfile = data .. "/prosody.pid"
run_as_root = true
log = { info = "*console" }
certificates = data -- none there: the server runs without TLS

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_enabled = { "roster", "saslauth", "disco", "register", "vcard", "offline", "presence", "message", "iq", "ping", "posix" }
-- no "tls": Smack's ifpossible fails on a self-signed certificate; no server-to-server
modules_disabled = { "s2s", "s2s_auth_certs", "tls" }

authentication = "internal_hashed"
-- the app blacklists SCRAM-SHA-1 and DIGEST-MD5, so PLAIN is offered on the unencrypted stream
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
-- accounts are made in-band (MyApplication.createNewAccount)
allow_registration = true

VirtualHost "im.example"
