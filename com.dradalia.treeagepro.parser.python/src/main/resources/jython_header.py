# Run once in each thread's Jython interpreter (PythonThread), after the model object `dradalia`
# (PythonDradaLiaApp) is bound and before any formula's Python. Formula code sees `dradalia`
# directly; modules that formulas import (PythonFunc, PythonRunFile) reach the same object with
# `from DradaLiaMod import dradalia`.
import sys
import __builtin__

_module = type(__builtin__)("DradaLiaMod")
_module.dradalia = dradalia
sys.modules["DradaLiaMod"] = _module
del _module
