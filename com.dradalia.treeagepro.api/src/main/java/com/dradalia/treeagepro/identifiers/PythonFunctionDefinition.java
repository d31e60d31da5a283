/*
 * Variable definition whose value is a fixed syntax tree that calls the "user" function with the
 * definition's name as a constant argument. It also holds a function object per thread.
 */
package com.dradalia.treeagepro.identifiers;

import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.treeagepro.ast.ASTConstant;
import com.dradalia.treeagepro.ast.ASTFunction;
import com.dradalia.treeagepro.ast.ASTNode;

import java.util.List;

public class PythonFunctionDefinition extends TreeNodeVariableDefinition {
    private final ASTNode ast;
    /**
     * Each thread sees only the object it set itself; the value is null on any thread that has not
     * called setPythonFunction.
     */
    private final ThreadLocal<Object> pythonFunction;

    public PythonFunctionDefinition(String nameID, VariableDefinition varDef) {
        super(nameID, varDef, null);
        this.ast = new ASTFunction("user", List.of(new ASTConstant(nameID)));
        this.pythonFunction = new ThreadLocal<>();
    }

    @Override
    public ASTNode getValue() {
        return ast;
    }

    public Object getPythonFunction() {
        return pythonFunction.get();
    }

    public void setPythonFunction(Object bean) {
        pythonFunction.set(bean);
    }
}
