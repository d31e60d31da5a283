# Fed to the external Python's standard input by GatewayManager, with {port} replaced by the port
# of the Java GatewayServer. Connects back to Java through Py4J, serves a GatewayManager.Worker
# (setDradaLia, evaluate) as the Python entry point, then calls onPythonDone and keeps serving
# until Java stops the process. It must print nothing: Java takes any output as an error.
import traceback

from py4j.java_gateway import JavaGateway, GatewayParameters, CallbackServerParameters


def to_java(value):
    # lists and tuples go back as Object[] (rows for PythonGetList), nested ones too
    if isinstance(value, (list, tuple)):
        array = gateway.new_array(gateway.jvm.java.lang.Object, len(value))
        for i, item in enumerate(value):
            array[i] = to_java(item)
        return array
    return value


class Worker(object):
    def __init__(self):
        self.scope = {}

    def setDradaLia(self, app):
        self.scope["dradalia"] = app

    def evaluate(self, script):
        # the formula code sets `result`; an error goes back as a list [message, traceback]
        try:
            self.scope.pop("result", None)
            exec(script, self.scope)
            return to_java(self.scope.get("result"))
        except Exception as e:
            error = gateway.jvm.java.util.ArrayList()
            error.add(str(e))
            error.add(traceback.format_exc())
            return error

    class Java:
        implements = ["com.dradalia.treeagepro.functions.python.GatewayManager$Worker"]


gateway = JavaGateway(gateway_parameters=GatewayParameters(port={port}),
                      callback_server_parameters=CallbackServerParameters(port=0),
                      python_server_entry_point=Worker())
# the callback server listens on a free port: tell the Java side which one
server = gateway.java_gateway_server
server.resetCallbackClient(server.getCallbackClient().getAddress(),
                           gateway.get_callback_server().get_listening_port())
gateway.entry_point.onPythonDone()
