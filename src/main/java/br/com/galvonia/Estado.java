/*
 * Holds a fixed table of 27 Estado entries, each with a display name, a two-letter sigla, an array
 * resource id of cities and an index into that array. getTodosEstados is the only source of
 * entries. The list position is the lookup key used by getItemEstado.
 */
package br.com.galvonia;

import java.util.Arrays;
import java.util.List;

public class Estado {

    private String nome, sigla;
    /**
     * Resource id of a string array, not the array itself; it has to be resolved through Android
     * resources.
     */
    private int resCidadesArray;
    /**
     * Position inside the array named by resCidadesArray; for example, "DF" uses 0, the first
     * element of its array.
     */
    private int indexCapital;

    public Estado(String nome, String sigla, int resCidadesArray, int indexCapital) {
        this.nome = nome;
        this.sigla = sigla;
        this.resCidadesArray = resCidadesArray;
        this.indexCapital = indexCapital;
    }

    /**
     * Builds brand-new objects on every call, so setters used on one returned Estado don't change
     * later results. Arrays.asList returns a fixed-size list: set works, but add or remove throws
     * UnsupportedOperationException. The list order defines the positions used by getItemEstado.
     */
    public static List<Estado> getTodosEstados() {
        return Arrays.asList(
                new Estado("Acre", "AC", R.array.AC_array, 15),
                new Estado("Alagoas", "AL", R.array.AL_array, 46),
                new Estado("Amapá", "AP", R.array.AP_array, 6),
                new Estado("Amazonas", "AM", R.array.AM_array, 37),
                new Estado("Bahia", "BA", R.array.BA_array, 335),
                new Estado("Ceará", "CE", R.array.CE_array, 58),
                new Estado("Distrito Federal", "DF", R.array.DF_array, 0),
                new Estado("Espírito Santo", "ES", R.array.ES_array, 77),
                new Estado("Goiás", "GO", R.array.GO_array, 94),
                new Estado("Maranhão", "MA", R.array.MA_array, 185),
                new Estado("Mato Grosso", "MT", R.array.MT_array, 37),
                new Estado("Mato Grosso do Sul", "MS", R.array.MS_array, 19),
                new Estado("Minas Gerais", "MG", R.array.MG_array, 65),
                new Estado("Pará", "PA", R.array.PA_array, 18),
                new Estado("Paraíba", "PB", R.array.PB_array, 93),
                new Estado("Paraná", "PR", R.array.PR_array, 94),
                new Estado("Pernambuco", "PE", R.array.PE_array, 132),
                new Estado("Piauí", "PI", R.array.PI_array, 215),
                new Estado("Rio de Janeiro", "RJ", R.array.RJ_array, 67),
                new Estado("Rio Grande do Norte", "RN", R.array.RN_array, 87),
                new Estado("Rio Grande do Sul", "RS", R.array.RS_array, 325),
                new Estado("Rondônia", "RO", R.array.RO_array, 36),
                new Estado("Roraima", "RR", R.array.RR_array, 2),
                new Estado("Santa Catarina", "SC", R.array.SC_array, 89),
                new Estado("São Paulo", "SP", R.array.SP_array, 564),
                new Estado("Sergipe", "SE", R.array.SE_array, 2),
                new Estado("Tocantins", "TO", R.array.TO_array, 87)
        );
    }

    /**
     * Valid positions are 0 to 26; for example, 6 gives the "DF" entry. Any other value throws
     * IndexOutOfBoundsException. Each call rebuilds the whole list just to pick one entry.
     */
    public static Estado getItemEstado(int position) {
        return getTodosEstados().get(position);
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getSigla() {
        return sigla;
    }

    public void setSigla(String sigla) {
        this.sigla = sigla;
    }

    public int getResCidadesArray() {
        return resCidadesArray;
    }

    public void setResCidadesArray(int resCidadesArray) {
        this.resCidadesArray = resCidadesArray;
    }

    public int getIndexCapital() {
        return indexCapital;
    }

    public void setIndexCapital(int indexCapital) {
        this.indexCapital = indexCapital;
    }
}
