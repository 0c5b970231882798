/*
 * Result-index holder whose default setResultIndex ignores the index and returns itself.
 */
package it.dallania.seta.interfaces;

public interface IReturnable<Z> {

    int getResultIndex();

    default Z setResultIndex(int index){
        return ((Z)this);

    }
}
