# Stand-in for the Python side of Py4J (not served by Debian): only what parser.python's py4j_header.py uses.
