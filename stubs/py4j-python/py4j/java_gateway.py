# Stand-in for the Python side of Py4J (not served by Debian). Only what parser.python's py4j_header.py uses:
# a JavaGateway that talks Py4J's line protocol to the Java GatewayServer (calls, constructors,
# arrays, references), and a callback server that lets Java call the Python entry point.
import socket
import threading

_ESCAPES = {"\\": "\\\\", "\n": "\\n", "\r": "\\r"}


def _escape(text):
    return "".join(_ESCAPES.get(c, c) for c in text)


def _unescape(text):
    out, i = [], 0
    while i < len(text):
        c = text[i]
        if c == "\\" and i + 1 < len(text):
            i += 1
            c = {"n": "\n", "r": "\r"}.get(text[i], text[i])
        out.append(c)
        i += 1
    return "".join(out)


class Py4JError(Exception):
    pass


class GatewayParameters(object):
    def __init__(self, address="127.0.0.1", port=25333):
        self.address = address
        self.port = port


class CallbackServerParameters(object):
    def __init__(self, address="127.0.0.1", port=25334):
        self.address = address
        self.port = port


class _Connection(object):
    """One socket to the Java gateway; commands are sent one at a time."""

    def __init__(self, address, port):
        self.socket = socket.create_connection((address, port))
        self.reader = self.socket.makefile("r", encoding="utf-8", newline="\n")
        self.lock = threading.Lock()

    def send(self, lines):
        with self.lock:
            self.socket.sendall(("\n".join(lines) + "\ne\n").encode("utf-8"))
            return self.reader.readline().rstrip("\n")


class JavaObject(object):
    def __init__(self, target_id, gateway):
        self._target_id = target_id
        self._gateway = gateway

    def __getattr__(self, name):
        if name.startswith("_"):
            raise AttributeError(name)
        return lambda *args: self._gateway._call(self._target_id, name, args)

    def __setitem__(self, index, value):
        # arrays: set element
        self._gateway._command(["a", "s", self._target_id, self._gateway._part(index),
                                self._gateway._part(value)])


class JavaClass(object):
    def __init__(self, fqn, gateway):
        self._fqn = fqn
        self._gateway = gateway

    def __call__(self, *args):
        return self._gateway._command(["i", self._fqn] + [self._gateway._part(a) for a in args])


class _JVMView(object):
    """gateway.jvm.a.b.C: a dotted name whose last part starts with a capital is a class."""

    def __init__(self, gateway, prefix=""):
        self._gateway = gateway
        self._prefix = prefix

    def __getattr__(self, name):
        fqn = self._prefix + name
        if name[:1].isupper():
            return JavaClass(fqn, self._gateway)
        return _JVMView(self._gateway, fqn + ".")


class _CallbackServer(threading.Thread):
    """Serves Java's calls on Python objects: the entry point has id "t"."""

    def __init__(self, gateway, parameters, entry_point):
        # not a daemon: it keeps the process serving after the script ends, until Java stops it
        threading.Thread.__init__(self, daemon=False)
        self.gateway = gateway
        self.objects = {"t": entry_point}
        self.server = socket.socket(socket.AF_INET, socket.SOCK_STREAM)
        self.server.bind((parameters.address, parameters.port))
        self.server.listen(5)

    def get_listening_port(self):
        return self.server.getsockname()[1]

    def run(self):
        while True:
            client, _ = self.server.accept()
            threading.Thread(target=self._serve, args=(client,), daemon=True).start()

    def _serve(self, client):
        reader = client.makefile("r", encoding="utf-8", newline="\n")
        while True:
            lines = []
            while True:
                line = reader.readline()
                if not line:
                    return
                line = line.rstrip("\n")
                if line == "e":
                    break
                lines.append(line)
            client.sendall((self._answer(lines) + "\n").encode("utf-8"))

    def _answer(self, lines):
        if not lines or lines[0] != "c":
            return "!yv"
        target = self.objects.get(lines[1])
        try:
            args = [self.gateway._value(part) for part in lines[3:]]
            result = getattr(target, lines[2])(*args)
            return "!y" + self.gateway._part(result)
        except Exception as e:
            return "!x" + self.gateway._part(str(e))


class JavaGateway(object):
    def __init__(self, gateway_parameters=None, callback_server_parameters=None,
                 python_server_entry_point=None):
        parameters = gateway_parameters or GatewayParameters()
        self._connection = _Connection(parameters.address, parameters.port)
        self.jvm = _JVMView(self)
        self.entry_point = JavaObject("t", self)
        self.java_gateway_server = JavaObject("GATEWAY_SERVER", self)
        self._callback_server = None
        if callback_server_parameters is not None:
            self._callback_server = _CallbackServer(self, callback_server_parameters,
                                                    python_server_entry_point)
            self._callback_server.start()

    def get_callback_server(self):
        return self._callback_server

    def new_array(self, java_class, *dimensions):
        return self._command(["a", "c", self._part(java_class._fqn)] + [self._part(d) for d in dimensions])

    def _call(self, target_id, name, args):
        return self._command(["c", target_id, name] + [self._part(a) for a in args])

    def _command(self, lines):
        answer = self._connection.send(lines)
        if answer.startswith("!"):
            answer = answer[1:]
        if answer.startswith("x"):
            raise Py4JError(self._value(answer[1:]) if len(answer) > 1 else "Java error")
        return self._value(answer[1:])

    def _part(self, value):
        """A Python value as a command part."""
        if value is None:
            return "n"
        if isinstance(value, bool):
            return "b" + ("true" if value else "false")
        if isinstance(value, int):
            return ("i" if -2 ** 31 <= value < 2 ** 31 else "L") + str(value)
        if isinstance(value, float):
            return "d" + repr(value)
        if isinstance(value, str):
            return "s" + _escape(value)
        if isinstance(value, JavaObject):
            return "r" + value._target_id
        raise Py4JError("cannot send %r to Java" % (value,))

    def _value(self, part):
        """A returned or received command part as a Python value."""
        kind, rest = part[:1], part[1:]
        if kind in ("v", "n", ""):
            return None
        if kind == "b":
            return rest.lower() == "true"
        if kind in ("i", "L"):
            return int(rest)
        if kind in ("d", "D"):
            return float(rest)
        if kind == "s":
            return _unescape(rest)
        if kind in ("r", "l", "t", "a", "h", "g"):
            return JavaObject(rest, self)
        raise Py4JError("unknown answer from Java: " + part)
